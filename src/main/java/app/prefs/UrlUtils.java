package app.prefs;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

/**
 * Image URLs of the resource server for Glide. The server wants the "reference" header the remote
 * config stores, so each URL is wrapped in a GlideUrl that carries it. The other names are the
 * forms callers use.
 */
public class UrlUtils {

    /**
     * GlideUrl rejects an empty URL, so "error" stands in and only that load fails. The header is
     * left out until a reference is stored.
     */
    public static GlideUrl getFullUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = "error";
        }
        String reference = AppPreferences.getReference();
        if (TextUtils.isEmpty(reference)) {
            return new GlideUrl(url);
        }
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("reference", reference)
                .build());
    }

    public static GlideUrl buildUrl(String url) {
        return getFullUrl(url);
    }

    public static GlideUrl getNetUrl3(String url) {
        return getFullUrl(url);
    }

    public static GlideUrl getResourceUrl(String url) {
        return getFullUrl(url);
    }

    public static GlideUrl resolveUrl(String url) {
        return getFullUrl(url);
    }

    public static GlideUrl parse(String url) {
        return getFullUrl(url);
    }
}
