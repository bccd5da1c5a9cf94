package app.mickey;

import android.content.Context;

import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivityContract;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivityPresenter;
import com.obtetro.coloringbynumber.base.BasePresenter;
import com.obtetro.coloringbynumber.database.IpActivityLevelBean;
import com.obtetro.coloringbynumber.database.IpActivityTaskBean;
import com.obtetro.coloringbynumber.database.MickeyIpMultipleItem;

import java.util.List;

/**
 * The Mickey activity page: its levels and tasks, the task buttons, the level gifts and sharing
 * the activity. The work is the activity presenter's; its view calls are passed on to this
 * page's view.
 */
public class MickeyPresenter extends BasePresenter<MickeyContract.MickeyView> {

    private final MickeyActivityPresenter activityPresenter = new MickeyActivityPresenter();

    public MickeyPresenter() {
        activityPresenter.attachView(new MickeyActivityContract.View() {
            @Override
            public void showLoadingView() {
                if (isViewAttached()) {
                    getView().showLoading();
                }
            }

            @Override
            public void hideLoadingView() {
                if (isViewAttached()) {
                    getView().hideLoading();
                }
            }

            @Override
            public void showProgressView() {
                if (isViewAttached()) {
                    getView().showProgress();
                }
            }

            @Override
            public void hideProgressView() {
                if (isViewAttached()) {
                    getView().hideProgress();
                }
            }

            @Override
            public void showErrorView() {
                if (isViewAttached()) {
                    getView().showError();
                }
            }

            @Override
            public void bindData(List<MickeyIpMultipleItem> data) {
                if (isViewAttached()) {
                    getView().hideError();
                    getView().showItems(data);
                }
            }

            @Override
            public void refreshAdapter() {
                if (isViewAttached()) {
                    getView().refreshAdapter();
                }
            }
        });
    }

    public void requestData(String enterLocation) {
        activityPresenter.getData(enterLocation);
    }

    /**
     * Checks the task states again, as when the page comes back to the front.
     */
    public void refresh() {
        activityPresenter.refreshData();
    }

    /**
     * A task's button: runs the task's action, or claims its reward once done.
     */
    public void onStepClick(Context context, MickeyIpMultipleItem item, int taskIndex) {
        activityPresenter.dispatchBtnAction(context, item, taskIndex);
    }

    /**
     * A level's gift: claimed once its three tasks are done.
     */
    public void receiveGift(Context context, MickeyIpMultipleItem item, int position) {
        activityPresenter.dispatchLevelGiftAction(context, item, position);
    }

    public String getShareInfo() {
        return activityPresenter.getShareUrl();
    }

    public void share(Context context, String shareImageUrl) {
        activityPresenter.shareImgToWx(context, shareImageUrl);
    }

    /**
     * True while no task and no level has a reward waiting to be claimed.
     */
    public boolean isNotReached() {
        List<MickeyIpMultipleItem> data = activityPresenter.mModel.data;
        if (data == null) {
            return true;
        }
        for (MickeyIpMultipleItem item : data) {
            if (item.getItemType() != 2 || item.getLevelData() == null) {
                continue;
            }
            IpActivityLevelBean level = item.getLevelData();
            if (level.rewardStatus == 1) {
                return false;
            }
            if (level.core_task != null) {
                for (IpActivityTaskBean task : level.core_task) {
                    if (task.status == 1) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
