// Stand-in for the native-ad SDK's store helpers: open the download link or the app's market page.
package com.cysarel.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class AppLaunchUtils {

    public static boolean download(Context context, String packageName, String downloadUrl) {
        return !TextUtils.isEmpty(downloadUrl) && view(context, downloadUrl);
    }

    public static boolean openMarket(Context context, String marketUrl, String packageName) {
        if (!TextUtils.isEmpty(marketUrl)) {
            return view(context, marketUrl);
        }
        return !TextUtils.isEmpty(packageName) && view(context, "market://details?id=" + packageName);
    }

    private static boolean view(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
