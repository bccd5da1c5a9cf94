/*
 * Connects the fragment to the model: each request passes the paging arguments to the model and
 * turns its callbacks into view calls. Offset 0 means a fresh first page, which shows progress on
 * start, replaces the rows and shows the error panel on failure; a nonzero offset adds rows after
 * the existing ones. View calls happen only while the view is attached.
 */
package com.obtetro.coloringbynumber.fragment.templateFragment;

import com.obtetro.coloringbynumber.base.BasePresenter;
import com.obtetro.coloringbynumber.database.ImgInfo;

import java.util.List;

public class TemplateFragmentPresenter extends BasePresenter<TemplateFragmentContract.View>
        implements TemplateFragmentContract.Presenter {

    public TemplateFragmentModel mModel;

    public TemplateFragmentPresenter() {
        // The model is built here, so the null check below only matters if the field is replaced
        // later.
        mModel = new TemplateFragmentModel();
    }

    @Override
    public void getLocalData(int offset, String imgType, boolean isUpdateCategory, boolean hideFinishPic) {
        if (mModel != null) {
            mModel.getLocalData(offset, imgType, isUpdateCategory, hideFinishPic, new TemplateDataCallBack<List<ImgInfo>>() {
                @Override
                public void onStart() {
                    // Only the first page switches panels at start; a load-more request leaves
                    // them as they are.
                    if (offset == 0 && isViewAttached()) {
                        getView().hideErrorView();
                        getView().showProgress();
                    }
                }

                @Override
                public void onSuccess(List<ImgInfo> list) {

                    // The result can arrive after the view has detached; in that case it is
                    // dropped.
                    if (!isViewAttached()){
                        return;
                    }

                    // With hiding off, an empty first page hides the progress and binds the empty
                    // list to clear old rows. A nonzero offset is always bound as load-more.
                    if (offset == 0 && list.size() == 0){
                        //无数据
                        if (!hideFinishPic) {
                            getView().hideProgress();
                            getView().bindLocalData(list, false);
                        }
                    } else {
                        //已有数据

                        getView().hideCompleteView();

                        getView().hideErrorView();

                        getView().hideProgress();

                        // For example, offset 20 is bound as load-more, and an empty load-more
                        // page makes the fragment end paging.
                        getView().bindLocalData(list, !(offset == 0));
                    }

                    // With hiding on, an empty first page means every picture here may be
                    // finished, so the complete panel is shown and the empty list is bound to
                    // clear the old rows.
                    if (offset == 0 && list.size() == 0 && hideFinishPic) {
                        //无数据且隐藏已完成图片

                        getView().hideErrorView();

                        getView().hideProgress();

                        getView().showCompleteView();

                        getView().bindLocalData(list,false);
                    }

                }

                @Override
                public void onFail() {
                    // A failed later page leaves the view unchanged.
                    if (offset == 0) {
                        if (isViewAttached()) {
                            getView().hideProgress();
                            getView().showErrorView();
                        }
                    }
                }
            });
        }
    }

}
