/*
 * Declares the MVP pieces of one theme's screen. The Model loads the theme's items through
 * CallBack. The Presenter loads them, records a bought theme and answers whether a theme is
 * bought. The View can hide the purchase entry.
 */
package com.obtetro.coloringbynumber.activity.themeActivity;

import com.obtetro.coloringbynumber.base.CallBack;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;

import java.util.List;

/**
 * Theme screen: the pictures of one theme and whether the theme is bought.
 */
public interface ThemeActivityContract {

    interface Model {
        void getData(String soundId, CallBack<List<ThemeMultipleItem>> callBack);
    }

    interface View {
        void showProgressBar();

        void hideProgressBar();

        void showErrorView();

        void hideErrorView();

        void bindData(List<ThemeMultipleItem> data);

        void hidePurchaseTheme();
    }

    interface Presenter {
        void getData(String type);

        void addPurchaseTheme(String themeName);

        boolean isPurchasedTheme(String theme, String themeId);
    }
}
