/*
 * Connects the best-week screen to its model and passes results on to the view. getData shows the
 * loading view and then the list or the error view. getVotedData reloads the list silently after a
 * vote and ignores failures. vote uses isVoting so that only one vote request runs at a time.
 * Every callback checks isViewAttached, because results arrive after the request returns and the
 * view may be gone by then.
 */
package com.obtetro.coloringbynumber.activity.bestWeekActivity;

import com.obtetro.coloringbynumber.base.BasePresenter;
import com.obtetro.coloringbynumber.base.CallBack;
import com.obtetro.coloringbynumber.database.BestWeekMultipleItem;
import com.obtetro.coloringbynumber.database.TokenBean;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import java.util.List;

public class BestWeekActivityPresenter extends BasePresenter<BestWeekActivityContract.View>
        implements BestWeekActivityContract.Presenter {

    public BestWeekActivityModel mModel;

    /**
     * True while a vote request is in flight. Both callbacks clear it, so the next vote is
     * accepted only after the current one finishes.
     */
    public boolean isVoting = false;

    public BestWeekActivityPresenter() {
        mModel = new BestWeekActivityModel();
    }

    @Override
    public void getData() {
        if (mModel != null) {
            if (isViewAttached()) {
                getView().showLoadingView();
            }
            mModel.getData(new CallBack<List<BestWeekMultipleItem>>() {

                @Override
                public void onSuccess(List<BestWeekMultipleItem> object) {
                    if (isViewAttached()) {
                        getView().hideLoadingView();
                        getView().hideErrorView();
                        // The second argument is true for this full load and false for the silent
                        // reload in getVotedData. The third passes the stored vote flag as it is
                        // now.
                        getView().bindData(object, true, SPFUtils.getBestWeekIsVote());
                    }
                }

                @Override
                public void onFail() {
                    if (isViewAttached()) {
                        getView().hideLoadingView();
                        getView().showErrorView();
                    }
                }
            });
        }
    }

    @Override
    public void getVotedData() {
        if (mModel != null) {
            mModel.getData(new CallBack<List<BestWeekMultipleItem>>() {
                @Override
                public void onSuccess(List<BestWeekMultipleItem> object) {
                    if (isViewAttached()) {
                        getView().bindData(object, false, SPFUtils.getBestWeekIsVote());
                    }
                }

                @Override
                public void onFail() {

                }
            });
        }
    }

    @Override
    public void vote(long id, String weekId) {
        if (mModel != null) {
            // Repeated taps during a pending vote are dropped.
            if (isVoting) {
                return;
            }
            isVoting = true;
            mModel.templateVote(id, weekId, new CallBack<TokenBean>() {
                @Override
                public void onSuccess(TokenBean object) {
                    isVoting = false;
                    if (isViewAttached()) {
                        getView().showVoteSuccess();
                    }
                }

                @Override
                public void onFail() {
                    isVoting = false;
                    // The failure toast goes through Utils rather than the view, so it appears
                    // even when no view is attached.
                    Utils.makeText("投票失败");
                }
            });
        }
    }
}
