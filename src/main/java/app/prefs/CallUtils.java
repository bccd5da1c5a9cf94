package app.prefs;

import com.obtetro.coloringbynumber.tools.OkHttpTools;

import okhttp3.Call;

/**
 * Plain GET calls on the app's shared OkHttp client (OkHttpTools), so they get its timeouts and
 * interceptors.
 */
public class CallUtils {

    /**
     * The call is only built; the caller enqueues or executes it.
     */
    public static Call createCall(String url) {
        return OkHttpTools.getRequestCall(url);
    }

    /**
     * A null call, or one never started, is left alone.
     */
    public static void cancelCall(Call call) {
        OkHttpTools.cancelCall(call);
    }
}
