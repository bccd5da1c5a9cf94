// Stand-in for DSBridge (JitPack only): a WebView whose page calls native methods and native
// code calls page handlers.
// Page to native: window.nativeBridge.call("namespace.method", argsJson) where argsJson is
// {"data": arg} and, for an asynchronous call, "callbackName": the name of a global JS function.
// The method is a @JavascriptInterface method of the object added under that namespace, taking
// (Object) for a synchronous call, which returns {"code":0,"data":result} as JSON, or
// (Object, CompletionHandler) for an asynchronous one, whose complete(value) calls the named
// function with {"code":0,"data":value}. An unknown method answers {"code":-1}.
// "bridge.closePage" asks the close-window listener; if it agrees and the WebView is in an
// Activity, the Activity finishes.
// Native to page: callHandler(name, args) runs
// window.onNativeMessage({"method":name,"callbackId":n,"data":"[args as JSON]"}).
package wendu.dsbridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> javascriptObjects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private JavascriptCloseWindowListener closeWindowListener;
    private int callbackId;

    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Bridge(), "nativeBridge");
    }

    /** Makes the object's @JavascriptInterface methods callable from the page as "namespace.method". */
    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    public void callHandler(String method, Object[] args) {
        try {
            JSONObject message = new JSONObject();
            message.put("method", method);
            message.put("callbackId", ++callbackId);
            message.put("data", new JSONArray(args == null ? new Object[0] : args).toString());
            evaluate("window.onNativeMessage&&window.onNativeMessage(" + message + ")");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setJavascriptCloseWindowListener(JavascriptCloseWindowListener listener) {
        closeWindowListener = listener;
    }

    private void evaluate(String script) {
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    private static String answer(int code, Object data) {
        try {
            JSONObject result = new JSONObject();
            result.put("code", code);
            if (data != null) {
                result.put("data", data);
            }
            return result.toString();
        } catch (JSONException e) {
            return "{\"code\":-1}";
        }
    }

    private final class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            if ("bridge.closePage".equals(methodName)) {
                mainHandler.post(() -> {
                    if ((closeWindowListener == null || closeWindowListener.onClose())
                            && getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                });
                return answer(0, null);
            }
            int dot = methodName.lastIndexOf('.');
            Object target = javascriptObjects.get(dot < 0 ? "" : methodName.substring(0, dot));
            String name = methodName.substring(dot + 1);
            Object arg = null;
            String callback = null;
            try {
                JSONObject args = new JSONObject(argStr == null ? "{}" : argStr);
                arg = args.opt("data");
                callback = args.optString("callbackName", null);
            } catch (JSONException ignored) {
                // no arguments
            }
            if (target == null) {
                return answer(-1, null);
            }
            try {
                if (callback != null) {
                    Method method = target.getClass().getMethod(name, Object.class, CompletionHandler.class);
                    if (method.isAnnotationPresent(JavascriptInterface.class)) {
                        String function = callback;
                        CompletionHandler<Object> handler = value ->
                                evaluate("window." + function + "&&window." + function + "(" + answer(0, value) + ")");
                        method.invoke(target, arg, handler);
                        return answer(0, null);
                    }
                } else {
                    Method method = target.getClass().getMethod(name, Object.class);
                    if (method.isAnnotationPresent(JavascriptInterface.class)) {
                        return answer(0, method.invoke(target, arg));
                    }
                }
            } catch (ReflectiveOperationException ignored) {
                // no such method: answered as unknown below
            }
            return answer(-1, null);
        }
    }

    public interface JavascriptCloseWindowListener {
        /** Whether the page may close the window. */
        boolean onClose();
    }
}
