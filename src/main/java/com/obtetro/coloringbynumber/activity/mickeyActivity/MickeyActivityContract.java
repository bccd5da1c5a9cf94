/*
 * Declares the MVP pieces of the Mickey event screen. The Model loads the list items for a
 * location and checks the task states. The Presenter loads and refreshes, routes task-button and
 * level-gift taps with their item and position, grants tool rewards and shares an image to WeChat.
 * The View switches between loading, progress, error and bound list states.
 */
package com.obtetro.coloringbynumber.activity.mickeyActivity;

import android.content.Context;

import com.obtetro.coloringbynumber.base.CallBack;
import com.obtetro.coloringbynumber.database.MickeyIpMultipleItem;

import java.util.List;

/**
 * Mickey event screen: the task steps and level gifts of the event.
 */
public interface MickeyActivityContract {

    interface Model {
        void getData(String location, CallBack<List<MickeyIpMultipleItem>> callBack);

        void checkTaskState();
    }

    interface View {
        void showLoadingView();

        void hideLoadingView();

        void showProgressView();

        void hideProgressView();

        void showErrorView();

        void bindData(List<MickeyIpMultipleItem> data);

        void refreshAdapter();
    }

    interface Presenter {
        void getData(String soundId);

        void refreshData();

        void dispatchBtnAction(Context context, MickeyIpMultipleItem item, int position);

        void dispatchLevelGiftAction(Context context, MickeyIpMultipleItem item, int position);

        void rewardToolNum(int addHintCount);

        void shareImgToWx(Context context, String shareUrl);
    }
}
