package mvp;

import com.obtetro.coloringbynumber.database.BestWeekMultipleItem;

import java.util.List;

/**
 * The best-of-week page as its presenter drives it.
 */
public interface BestWeekContract {

    interface View {

        void showLoading();

        void hideLoading();

        void showErrorView();

        void hideErrorView();

        /**
         * isFreshRes is true for the first load and false for a reload after a vote; showLikeCount
         * is true once the user has voted.
         */
        void showBestWeekList(List<BestWeekMultipleItem> items, boolean isFreshRes, boolean showLikeCount);

        /**
         * The vote was counted: the vote gift is offered.
         */
        void showGiftPopup();
    }
}
