/*
 * Hosts a JavaScript-enabled WebView that renders the ad HTML and talks to it through a bridge
 * object named "native". The page moves loadState: nativeCanPlay sets it to loaded, nativeLoadFail
 * resets it to none, and play() moves it from loaded to playing. Bridge calls do not arrive on the
 * UI thread, so every listener callback is posted to a main-looper handler. Measurement forces the
 * height from the width and the set ratio.
 */
package com.cysarel.nativead;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cysarel.NativeItemActionListener;
import com.cysarel.utils.AdLogger;

public class NativeAdExpressView extends FrameLayout {

    /**
     * NONE until the page reports it can play, LOADED while ready, PLAYING after play(); only
     * LOADED allows play().
     */
    private final static int LOAD_STATE_NONE = -1;
    private final static int LOAD_STATE_LOADED = 0;
    private final static int LOAD_STATE_PLAYING = 1;

    private WebView webView;
    private Handler mainHandler;
    private NativeItemActionListener itemActionListener;
    private float widthHeightRatio;
    /**
     * Volatile because the bridge writes it off the UI thread while canPlay reads it on the UI
     * thread.
     */
    private volatile int loadState = LOAD_STATE_NONE;

    @SuppressWarnings("WeakerAccess")
    public NativeAdExpressView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("WeakerAccess")
    public NativeAdExpressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Bound to the main looper so bridge callbacks reach the listener on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        webView = new WebView(context, null, 0);
        webView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page start media without a user tap, so the PLAY() call can start video.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Registered before any HTML is loaded, so the page can reach the bridge from the start.
        addBridge(new JsBridge());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Nothing to do here.
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true means the WebView does not load the requested URL itself.
                // Platform versions that call this overload therefore keep the ad page in place.
                return true;
            }
        });
    }

    @SuppressWarnings("WeakerAccess")
    public void setWidthHeightRatio(float ratio) {
        widthHeightRatio = ratio;
        requestLayout();
    }

    @SuppressWarnings("WeakerAccess")
    public void loadData(String data) {
        // Loads the HTML as a UTF-8 text/html string, with no history URL.
        webView.loadDataWithBaseURL("", data, "text/html", "utf-8", null);
    }

    @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
    public void addBridge(Object bridge) {
        webView.addJavascriptInterface(bridge, "native");
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio below 0.001, including the unset 0, keeps normal measuring and avoids dividing
        // by zero.
        if (widthHeightRatio - 0.001 < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Example: a width of 1080 with a ratio of 1.5 gives an exact height of 720.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / widthHeightRatio), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    public void setNativeItemActionListener(NativeItemActionListener listener) {
        itemActionListener = listener;
    }

    /**
     * Logs instead of failing if the listener was never set.
     */
    private void dispatchReady() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == itemActionListener) {
                    AdLogger.log("internal error, do not setting an available item action listener");
                    return;
                }
                itemActionListener.onReady();
            }
        });
    }

    /**
     * Runs only from LOADED. Afterwards the state is PLAYING, so canPlay turns false and later
     * calls only log.
     */
    public void play() {
        if (canPlay()) {
            playWithoutCheck();
            loadState = LOAD_STATE_PLAYING;
        } else {
            AdLogger.log("ad was not prepared.");
        }
    }

    /**
     * Sends PLAY() without checking or changing loadState.
     */
    public void playWithoutCheck() {
        webView.loadUrl("javascript:PLAY()");
    }

    public boolean canPlay() {
        return loadState == LOAD_STATE_LOADED;
    }

    /**
     * The click dispatchers drop the event silently when no listener is set, and pass the WebView
     * as the clicked view.
     */
    private void dispatchVideoClick() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == itemActionListener) {
                    return;
                }
                itemActionListener.onVideoClick(webView);
            }
        });
    }

    private void dispatchButtonClick() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == itemActionListener) {
                    return;
                }
                itemActionListener.onButtonClick(webView);
            }
        });
    }

    private void dispatchCoverClick() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == itemActionListener) {
                    return;
                }
                itemActionListener.onCoverClick(webView);
            }
        });
    }


    private class JsBridge {

        @JavascriptInterface
        public void nativeCanPlay() {
            loadState = LOAD_STATE_LOADED;
            dispatchReady();
        }

        @JavascriptInterface
        public void nativeLoadFail() {
            // A failed load leaves the view unplayable until the page calls nativeCanPlay again.
            loadState = LOAD_STATE_NONE;
            AdLogger.log("nativeLoadFail: ");
        }

        @JavascriptInterface
        public void nativeVideoDidClick() {
            dispatchVideoClick();
        }

        @JavascriptInterface
        public void nativeButtonClick() {
            dispatchButtonClick();
        }

        @JavascriptInterface
        public void nativeCoverImageDidClick() {
            dispatchCoverClick();
        }

    }
}
