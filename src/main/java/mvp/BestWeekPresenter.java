package mvp;

import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivityContract;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivityPresenter;
import com.obtetro.coloringbynumber.base.BasePresenter;
import com.obtetro.coloringbynumber.database.BestWeekMultipleItem;

import java.util.List;

/**
 * The best-of-week page: the week's pictures and their votes, and the user's one vote. The work is
 * the best-of-week presenter's; its view calls are passed on to this page's view.
 */
public class BestWeekPresenter extends BasePresenter<BestWeekContract.View> {

    private final BestWeekActivityPresenter weekPresenter = new BestWeekActivityPresenter();

    public BestWeekPresenter() {
        weekPresenter.attachView(new BestWeekActivityContract.View() {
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
            public void showErrorView() {
                if (isViewAttached()) {
                    getView().showErrorView();
                }
            }

            @Override
            public void hideErrorView() {
                if (isViewAttached()) {
                    getView().hideErrorView();
                }
            }

            @Override
            public void bindData(List<BestWeekMultipleItem> data, boolean isFirstLoad, boolean isVoted) {
                if (isViewAttached()) {
                    getView().showBestWeekList(data, isFirstLoad, isVoted);
                }
            }

            @Override
            public void showVoteSuccess() {
                if (isViewAttached()) {
                    getView().showGiftPopup();
                }
            }
        });
    }

    public void getData() {
        weekPresenter.getData();
    }

    /**
     * Loads the list again with the new vote counts.
     */
    public void reload() {
        weekPresenter.getVotedData();
    }

    /**
     * One vote is sent at a time.
     */
    public void vote(long imgInfoId, String weekId) {
        weekPresenter.vote(imgInfoId, weekId);
    }
}
