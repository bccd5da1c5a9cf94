/*
 * Contract for the home screen. The model supplies the banners directly, and the categories,
 * server data and deep-link data through callbacks. The presenter passes these on, and the view
 * binds the category pages with their titles and the banner.
 */
package com.obtetro.coloringbynumber.fragment.templateMainFragment;

import com.obtetro.coloringbynumber.banner.BannerBean;
import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Home screen: category tabs and the banner.
 */
public interface TemplateMainFragmentContract {

    interface Model {
        void disposeLocalLogic();

        List<BannerBean> getBannerData();

        /**
         * The categories come back through ServerDataCallBack rather than as a return value.
         */
        void getCategory(ServerDataCallBack callBack);

        /**
         * Start, success or failure is reported through the callback, with no data passed.
         */
        void getServerData(TemplateDataCallBack callBack);

        void getDeepLinkData(TemplateDataCallBack callBack);
    }

    interface View {
        void bindTemplateFragment(List<Fragment> fragments, List<String> titles);

        void bindBannerData(List<BannerBean> banners);
    }

    interface Presenter {
        void getBannerData();

        void getDeepLinkData();

        void loadTemplateFragment();
    }
}
