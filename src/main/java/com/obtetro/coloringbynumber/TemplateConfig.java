package com.obtetro.coloringbynumber;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.Utils;

/**
 * Screen and grid sizes filled in by init and read through static fields; every value stays 0
 * until init runs.
 */
public class TemplateConfig {

    public static boolean isRefresh = false;

    public static int templateWidth = 0;
    public static int templateHeight = 0;
    public static int templateSpanCount = 0;
    public static int userWorkInitialCount = 0;

    public static int displayWidth = 0;
    public static int displayHeight = 0;

    public static int launchWidth = 0;
    public static int launchHeight = 0;

    public static int launchIconHeight = 0;

    public static int LIMIT = 10;

    public static void init(Context context) {
//        这里是获取正确的屏幕宽高
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // Without a WindowManager, displayWidth and displayHeight keep their earlier values, which are 0 on the first
        // call.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealSize(point);
            displayWidth = point.x;
            displayHeight = point.y;
        }

        launchWidth = displayWidth;
        launchIconHeight = Utils.dip2px(context, 100);
        launchHeight = displayHeight - launchIconHeight;

        if (Utils.isTabletDevice(context)) {
            templateSpanCount = 3;
        } else {
            templateSpanCount = 2;
        }

        // Side margins total 24dp and column gaps are 12dp. Example: displayWidth 1080, 24dp as 72px, 12dp
        // as 36px, two columns: (1008 - 36) / 2 = 486px per tile.
        int toatlWidth = displayWidth - Utils.dip2px(context,24);
        int templateWidthPx = Utils.dip2px(context,12);
        templateWidth = (toatlWidth - templateWidthPx * (templateSpanCount -1)) / templateSpanCount;
//        模板为正方形
        templateHeight = templateWidth;

        // Two rows beyond what fits the screen height. For example, 2340 / 486 = 4, plus 2 gives 6
        // rows, so 12 items. templateWidth must be positive here, since displayHeight is divided by it.
        int templateRowNum = displayHeight / templateWidth + 2;
        userWorkInitialCount = templateRowNum * templateSpanCount;
        
        float density = context.getResources().getDisplayMetrics().density;
        float densityDpi = context.getResources().getDisplayMetrics().densityDpi;

        LogUtils.Loge("CJY==templateInfo","userWorkInitialCount:" + userWorkInitialCount
                + "==displayWidth:" + displayWidth
                + "==displayHeight:" + displayHeight
                + "==spanCount:" + templateSpanCount
                + "==templateWidth:" + templateWidth
                + "==templateHeight:" + templateHeight
                );
        LogUtils.Loge("CJY==templateInfo","density:" + density
                + "==densityDpi:" + densityDpi
                );
    }


}
