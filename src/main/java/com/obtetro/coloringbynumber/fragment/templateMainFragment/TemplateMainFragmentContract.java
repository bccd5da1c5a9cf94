package com.obtetro.coloringbynumber.fragment.templateMainFragment;

import com.obtetro.coloringbynumber.banner.BannerBean;
import com.obtetro.coloringbynumber.fragment.BaseFragment;

import java.util.List;

/**
 * Home screen: category tabs and the banner.
 */
public interface TemplateMainFragmentContract {

    interface Model {
        void disposeLocalLogic();

        List<BannerBean> getBannerData();

        void getCategory(ServerDataCallBack callBack);

        void getServerData(TemplateDataCallBack callBack);

        void getDeepLinkData(TemplateDataCallBack callBack);
    }

    interface View {
        void bindTemplateFragment(List<BaseFragment> fragments, List<String> titles);

        void bindBannerData(List<BannerBean> banners);
    }

    interface Presenter {
        void getBannerData();

        void getDeepLinkData();

        void loadTemplateFragment();
    }
}
