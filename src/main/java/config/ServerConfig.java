package config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obtetro.coloringbynumber.PaintByNumberApplication;

import java.io.IOException;

import login.session.UserSessionPrefs;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Which server the app talks to: the manifest meta-data SERVER_URL (scheme, host and port, e.g.
 * http://127.0.0.1:8808), or the system property of that name, read once the Application exists. When it is set, a request to any of
 * the app's own hosts (they all end in ".example") goes to that server with the same path and
 * query; without it the hosts named in the code are used.
 */
public class ServerConfig {

    public static final String SERVER_URL = "SERVER_URL";

    private static boolean read;

    private static HttpUrl server;

    public static String getBaseUrl() {
        return UserSessionPrefs.getSocialUrl();
    }

    private static synchronized HttpUrl getServer() {
        Context context = PaintByNumberApplication.getInstance();
        if (!read && context != null) {
            read = true;
            try {
                Bundle metaData = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                // a system property of the same name overrides the manifest (tests run several at once)
                String url = System.getProperty(SERVER_URL, metaData == null ? null : metaData.getString(SERVER_URL));
                server = url == null ? null : HttpUrl.parse(url);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return server;
    }

    public static HttpUrl map(HttpUrl url) {
        HttpUrl server = getServer();
        if (server == null || !url.host().endsWith(".example")) {
            return url;
        }
        return url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    /**
     * The address to open for url: url itself unless the setting sends it to the configured server.
     */
    public static String map(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        return httpUrl == null ? url : map(httpUrl).toString();
    }

    /**
     * Sends every request of OkHttpTools' client through map.
     */
    public static class RedirectInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = map(request.url());
            if (url != request.url()) {
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }
}
