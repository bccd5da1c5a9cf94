/*
 * Contract for one category grid of the home screen. The presenter asks the model for a page of
 * pictures at an offset, the model answers through TemplateDataCallBack, and the view gets
 * progress, error and complete states plus the bound list.
 */
package com.obtetro.coloringbynumber.fragment.templateFragment;

import com.obtetro.coloringbynumber.database.ImgInfo;

import java.util.List;

/**
 * One category grid of the home screen, paged from the local database.
 */
public interface TemplateFragmentContract {

    interface Model {
        /**
         * Pages by offset; the result arrives asynchronously through the callback's start, success
         * or fail.
         */
        void getLocalData(int offset, String category, boolean isUpdateCategory, boolean hideFinishPic,
                          TemplateDataCallBack<List<ImgInfo>> callBack);
    }

    interface View {
        void showProgress();

        void hideProgress();

        void showErrorView();

        void hideErrorView();

        void showCompleteView();

        void hideCompleteView();

        void bindLocalData(List<ImgInfo> imgInfos, boolean isLoadMore);
    }

    interface Presenter {
        /**
         * Same arguments as the model's call but with no callback.
         */
        void getLocalData(int offset, String imgType, boolean isUpdateCategory, boolean hideFinishPic);
    }
}
