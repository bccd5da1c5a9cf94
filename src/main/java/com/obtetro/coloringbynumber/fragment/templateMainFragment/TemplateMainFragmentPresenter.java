/*
 * Drives the template home screen: loadTemplateFragment first runs the model's popup logic, then
 * builds tabs from locally stored categories or a built-in default list, starts the server sync
 * and requests deep-link bonus data. When the sync ends, on success or failure, categories are
 * read again and the tabs rebuilt if any exist. The view is called only while attached.
 */
package com.obtetro.coloringbynumber.fragment.templateMainFragment;

import android.text.TextUtils;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.banner.BannerBean;
import com.obtetro.coloringbynumber.base.BasePresenter;
import com.obtetro.coloringbynumber.database.ServerCategory;
import androidx.fragment.app.Fragment;
import com.obtetro.coloringbynumber.fragment.DiscoverFragment;
import com.obtetro.coloringbynumber.fragment.templateFragment.TemplateFragment;
import com.obtetro.coloringbynumber.socialBonus.BonusFragment;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import java.util.LinkedList;
import java.util.List;

public class TemplateMainFragmentPresenter extends BasePresenter<TemplateMainFragmentContract.View> implements TemplateMainFragmentContract.Presenter {
    public TemplateMainFragmentModel mModel = new TemplateMainFragmentModel();

    /**
     * Final tab order: the all-templates tab with id "-1", discover at index 1, bonus at index 2
     * when enabled, then one tab per named category; fragments and titles are inserted at the same
     * indexes so they stay paired. Example: the eleven defaults with bonus enabled give 14 tabs.
     */
    private void initFragments(List<ServerCategory> list) {
        List<Fragment> fragments = new LinkedList<>();
        List<String> strings = new LinkedList<>();
        fragments.add(TemplateFragment.newInstance("-1"));
        strings.add(Utils.getString(R.string.type_0));
        for (ServerCategory serverCategory : list) {
            if (TextUtils.isEmpty(serverCategory.getName())) {
                continue;
            }
            strings.add(serverCategory.getName());
            fragments.add(TemplateFragment.newInstance(String.valueOf(serverCategory.getId())));
        }

        fragments.add(1, DiscoverFragment.newInstance());
        strings.add(1, "精选");

        // 添加bonus
        if (GameConfig.getShowBonusFragment()) {
            fragments.add(2, BonusFragment.newInstance("type_bonus"));
            strings.add(2, Utils.getString(R.string.type_100));
        }

        if (isViewAttached()) {
            getView().bindTemplateFragment(fragments, strings);
        }
    }

    @Override
    public void getBannerData() {
        List<BannerBean> list = mModel.getBannerData();
        if (isViewAttached()) {
            getView().bindBannerData(list);
        }
    }

    @Override
    public void getDeepLinkData() {
        // No callback is passed, so only the database side effect of the bonus fetch matters here.
        mModel.getDeepLinkData(null);
    }

    @Override
    public void loadTemplateFragment() {
        // 0.先处理本地业务逻辑
        mModel.disposeLocalLogic();

        // 1.优先加载本地图片筛选分类
        mModel.getCategory(serverCategories -> {
            // An empty database yields eleven hard-coded categories so the first screen still has
            // category tabs.
            if (serverCategories.size() == 0) {
                List<ServerCategory> listCategory = new LinkedList<>();
                // 本地无分类时使用默认分类
                listCategory.add(new ServerCategory(89L, "材质"));
                listCategory.add(new ServerCategory(68L, "艺术"));
                listCategory.add(new ServerCategory(72L, "生活方式"));
                listCategory.add(new ServerCategory(71L, "花朵"));
                listCategory.add(new ServerCategory(73L, "现代"));
                listCategory.add(new ServerCategory(69L, "可爱"));
                listCategory.add(new ServerCategory(66L, "动物"));
                listCategory.add(new ServerCategory(81L, "曼陀罗"));
                listCategory.add(new ServerCategory(82L, "地点"));
                listCategory.add(new ServerCategory(70L, "涂鸦"));
                listCategory.add(new ServerCategory(80L, "抽象"));
                initFragments(listCategory);
            } else {
                initFragments(serverCategories);
            }

            // 3.开启线程异步请求最新的数据信息
            mModel.getServerData(new TemplateDataCallBack() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFail() {
                    // 获取数据失败也要重新加载本地数据库分类信息
                    reloadCategory();

                }

                @Override
                public void onSuccess() {
                    // 执行过打补丁或者图片修复后再次加载图片数据
                    reloadCategory();
                }
            });

        });
        // 获取deeplink数据
        getDeepLinkData();
    }

    /**
     * An empty result keeps the current tabs instead of replacing them with only the fixed ones.
     */
    final void reloadCategory() {
        mModel.getCategory(serverCategories -> {
            LogUtils.Loge("CJY==fragment", "reload");
            if (!serverCategories.isEmpty()) {
                initFragments(serverCategories);
            }

        });
    }
}
