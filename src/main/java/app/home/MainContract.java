/*
 * Groups the three roles of the home screen's model-view-presenter split: the view shows tabs,
 * banners and loading states, the model loads categories, banners and bonus data and checks daily
 * popups, and the presenter drives them through start, loadBonus and loadBanners.
 */
package app.home;

import com.obtetro.coloringbynumber.banner.BannerBean;

import app.fragment.LazyLoadFragment;
import base.BaseModel;
import base.BaseView;

import java.util.List;

public interface MainContract {

    interface View2 extends BaseView {

        void showEmpty();

        void showLoading();

        void hideLoading();

        void showError();

        void showTabs(List<LazyLoadFragment> fragments, List<String> titles);

        void showBanners(List<BannerBean> list);

        void setRefreshing(boolean refresh);
    }

    interface Model extends BaseModel {

        void loadCategories(CategoryCallback loadCallback);

        void refreshData(LoadCallback loadCallback);

        void checkDailyEvents();

        void loadBonusData(LoadCallback l);

        List<BannerBean> getBanners();
    }

    interface Presenter {
        void start();

        void loadBonus();

        void loadBanners();
    }
}
