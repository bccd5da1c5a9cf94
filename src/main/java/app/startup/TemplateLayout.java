package app.startup;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import app.prefs.AppUtils;

/**
 * Grid sizes of the template lists, computed from the real screen size by computeLayout and read
 * through the static fields; every size stays 0 until it runs.
 */
public class TemplateLayout {

    /**
     * Columns: 3 on a tablet, else 2.
     */
    public static int spanCount = 0;

    /**
     * Width of one cell in pixels; cells are square.
     */
    public static int templateWidth = 0;
    public static int templateHeight = 0;

    /**
     * Items in a first page: the rows that fit the screen height plus two, times the columns.
     */
    public static int defaultCount = 0;

    /**
     * Set by the editor when it returns a finished theme picture, so the theme screen saves the
     * work once and clears it.
     */
    public static boolean isTablet = false;

    public static void computeLayout(Context context) {
        int screenWidth = 0;
        int screenHeight = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
        }
        spanCount = AppUtils.isTablet(context) ? 3 : 2;
        // 24dp of side margins in all and 12dp between columns: a 1080px screen at density 3
        // gives (1008 - 36) / 2 = 486px.
        int gap = AppUtils.dp2px(context, 12);
        templateWidth = Math.max(1, (screenWidth - AppUtils.dp2px(context, 24) - gap * (spanCount - 1)) / spanCount);
        templateHeight = templateWidth;
        defaultCount = (screenHeight / templateWidth + 2) * spanCount;
    }
}
