/*
 * Declares the MVP pieces of the best-of-week screen. The Model fetches the list items and sends a
 * vote by picture id and week id, and both answer through CallBack. The Presenter drives the
 * View's loading, error and bound-data states.
 */
package com.obtetro.coloringbynumber.activity.bestWeekActivity;

import com.obtetro.coloringbynumber.base.CallBack;
import com.obtetro.coloringbynumber.database.BestWeekMultipleItem;
import com.obtetro.coloringbynumber.database.TokenBean;

import java.util.List;

/**
 * Best-of-week screen: the week's pictures with their votes, and one vote per user.
 */
public interface BestWeekActivityContract {

    interface Model {
        void getData(CallBack<List<BestWeekMultipleItem>> callBack);

        /**
         * The result of a vote comes back as a TokenBean through the callback.
         */
        void templateVote(long id, String weekId, CallBack<TokenBean> callBack);

        void getAnonymousToken();
    }

    interface View {
        void showLoadingView();

        void hideLoadingView();

        void showErrorView();

        void hideErrorView();

        void bindData(List<BestWeekMultipleItem> data, boolean isFirstLoad, boolean isVoted);

        void showVoteSuccess();
    }

    interface Presenter {
        void getData();

        void getVotedData();

        void vote(long id, String weekId);
    }
}
