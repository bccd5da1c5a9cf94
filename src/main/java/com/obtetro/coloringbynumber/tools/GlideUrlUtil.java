/*
 * Builds Glide URLs that carry a "reference" request header, loading its value from SPFUtils once
 * and caching it in a static field.
 */
package com.obtetro.coloringbynumber.tools;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

public class GlideUrlUtil {

    public static String reference;

    public static GlideUrl addHeader(String url) {
        // An empty or null url becomes the literal "error", so GlideUrl always gets a non-empty
        // string.
        if (TextUtils.isEmpty(url))
            url = "error";
        // The cache is refilled only while it is empty, so once a non-empty value is cached, later
        // changes in SPFUtils are not picked up.
        if (reference == null || reference.isEmpty()) {
            reference = SPFUtils.getReference();
        }
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("reference",reference)
                .build());
    }
}
