package theme;

import com.obtetro.coloringbynumber.database.ThemeMultipleItem;

import java.util.List;

/**
 * The theme page as its presenter drives it.
 */
public interface ThemeContract {

    interface ThemeView {

        void showLoading();

        void hideLoading();

        void showError();

        void showContent();

        void showTheme(List<ThemeMultipleItem> items);

        /**
         * The theme is bought: the buy bar goes away.
         */
        void hideBuyLayout();

        void onThemeUnlocked();
    }
}
