/*
 * Drives the home screen. start checks the daily popups, shows the stored categories as tabs,
 * refreshes data from the network and then rebuilds the tabs from the database, and starts a bonus
 * fetch. The view is called only while one is attached, so results that arrive after it detaches
 * are dropped.
 */
package app.home;

import android.text.TextUtils;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.banner.BannerBean;
import com.obtetro.coloringbynumber.database.ServerCategory;
import com.obtetro.coloringbynumber.socialBonus.BonusFragment;

import app.fragment.DiscoverFragment;
import app.fragment.LazyLoadFragment;
import app.prefs.AppUtils;
import app.prefs.GameConfigSpf;
import app.prefs.LogUtils;

import com.obtetro.coloringbynumber.base.BasePresenter;

import java.util.LinkedList;
import java.util.List;

import library.ItemFactory;

public class MainPresenter extends BasePresenter<MainContract.View2> implements MainContract.Presenter {

    /**
     * Created in the constructor; every data call of this presenter goes through it.
     */
    private MainModel model;

    public MainPresenter() {
        model = new MainModel();
    }

    @Override
    public void loadBonus() {
        // With a null callback the model reports nothing, so the presenter is not told when bonus
        // data is stored.
        model.loadBonusData(null);
    }

    @Override
    public void loadBanners() {
        List<BannerBean> list = model.getBanners();
        if (isViewAttached()) {
            // getBanners never returns an empty list, so the view always receives at least one
            // banner.
            getView().showBanners(list);
        }
    }

    // 列表加载完成
    private void showCategories(List<ServerCategory> categories) {
        // Titles and fragments are built as parallel lists and must keep equal indexes. Discover
        // and the optional bonus tab are inserted after the loop at indexes 1 and 2, shifting the
        // category tabs; categories A and B with bonus on give -1, discover, bonus, A, B.
        // Categories with blank names get no tab.
        List<LazyLoadFragment> fragments = new LinkedList<>();
        List<String> titles = new LinkedList<>();
        fragments.add(ItemFactory.create("-1"));
        titles.add(AppUtils.getString(R.string.type_0));
        for (ServerCategory category : categories) {
            if (TextUtils.isEmpty(category.getName()))
                continue;

            titles.add(category.getName());
            fragments.add(ItemFactory.create(String.valueOf(category.getId())));
        }
        fragments.add(1, DiscoverFragment.newDiscoverFragment());
        titles.add(1, "精选");


        if (GameConfigSpf.getShowBonusFragment()) {
            fragments.add(2, BonusFragment.newInstance("type_bonus"));
            titles.add(2, AppUtils.getString(R.string.type_100));
        }
        if (isViewAttached()) {
            getView().showTabs(fragments, titles);
        }
    }

    // 加载到新数据
    private void handleCategories(List<ServerCategory> o) {
        List<ServerCategory> data = o;
        // An empty database gives eleven built-in categories with fixed ids, so the tabs are not
        // empty on the first run.
        if (data.size() == 0) {
            //没有分类时生成默认的
            List<ServerCategory> list = new LinkedList<>();
            list.add(new ServerCategory(89L, "材质"));
            list.add(new ServerCategory(68L, "艺术"));
            list.add(new ServerCategory(72L, "生活方式"));
            list.add(new ServerCategory(71L, "花朵"));
            list.add(new ServerCategory(73L, "现代"));
            list.add(new ServerCategory(69L, "可爱"));
            list.add(new ServerCategory(66L, "动物"));
            list.add(new ServerCategory(81L, "曼陀罗"));
            list.add(new ServerCategory(82L, "地点"));
            list.add(new ServerCategory(70L, "涂鸦"));
            list.add(new ServerCategory(80L, "抽象"));
            showCategories(list);
        } else {
            showCategories(data);
        }

        // 更新完网络数据后刷新本地列表
        model.refreshData(new LoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                loadCategories();
            }

            @Override
            public void onFailure() {
                loadCategories();
            }
        });
    }

    // 加载到新列表
    private void reloadCategories(List<ServerCategory> o) {
        LogUtils.log("CJY==fragment", "reload");
        List<ServerCategory> data = o;
        // An empty reload keeps the tabs already shown instead of clearing them.
        if (data.isEmpty()) {
            return;
        }
        showCategories(data);
    }

    /**
     * 加载分类列表
     */
    private void loadCategories() {
        // Results go to reloadCategories, not handleCategories, so a reload does not start another
        // refresh.
        model.loadCategories(list -> reloadCategories(list));
    }

    @Override
    public void start() {
        // Daily popups are checked first, and only this first category load triggers the network
        // refresh through handleCategories.
        model.checkDailyEvents();
        model.loadCategories(list -> handleCategories(list));
        loadBonus();
    }
}
