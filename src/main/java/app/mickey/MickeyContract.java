package app.mickey;

import com.obtetro.coloringbynumber.database.MickeyIpMultipleItem;

import java.util.List;

/**
 * The Mickey activity page as its presenter drives it.
 */
public interface MickeyContract {

    interface MickeyView {

        void showLoading();

        void hideLoading();

        /**
         * A share image is being downloaded.
         */
        void showProgress();

        void hideProgress();

        void showError();

        void hideError();

        void showItems(List<MickeyIpMultipleItem> items);

        /**
         * Task states changed; the list is redrawn.
         */
        void refreshAdapter();
    }
}
