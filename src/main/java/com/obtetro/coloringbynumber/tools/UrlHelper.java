package com.obtetro.coloringbynumber.tools;

import android.net.Uri;
import android.text.TextUtils;

import com.obtetro.coloringbynumber.net.NetUrlConfig;

/**
 * Turns a picture path of the server data into a URL: full URLs stay, a path is taken on the
 * resource server's host.
 */
public class UrlHelper {

    public static String resolve(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        Uri base = Uri.parse(NetUrlConfig.storyUrl);
        return base.getScheme() + "://" + base.getAuthority() + (url.startsWith("/") ? url : "/" + url);
    }
}
