package qq;

import android.app.Activity;

import com.meldevio.tencent.QQLogInListener;

/**
 * Sign-in with QQ through the Tencent login module.
 */
public class QQUtil {

    /**
     * The result comes to the listener once the login screen closes.
     */
    public static void login(Activity activity, QQLogInListener listener) {
        com.meldevio.tencent.QQUtil.qqLoginIn(activity, listener);
    }
}
