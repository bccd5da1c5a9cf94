/*
 * Shows a web page inside the app for the URL passed in EXTRA_URL. The WebView is built in code
 * and placed beneath the layout's other children. A progress bar is shown while each page loads.
 * Links with http or https stay in the WebView, while .apk links and other schemes are handed to
 * outside apps through ACTION_VIEW. On destroy, the WebView is blanked, detached and destroyed.
 */
package com.obtetro.coloringbynumber.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

public class WebViewActivity extends AppCompatActivity {
    /**
     * The one extra key that open writes and onCreate reads.
     */
    public  static final String EXTRA_URL = "url";

    private  WebView webView;
    private ProgressBar progressBar;

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        RelativeLayout rootLayout = findViewById(R.id.web_root);
        progressBar = findViewById(R.id.web_progress);

        final LinearLayout.LayoutParams FILL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Built with the application context rather than the activity. Added at index 0, so the
        // RelativeLayout draws it under the progress bar and back button.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(FILL);
        rootLayout.addView(webView, 0);

        String url = getIntent().getStringExtra(EXTRA_URL);
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Uses cached resources when present, even stale ones, and goes to the network only on a
        // cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means this method handled the URL. For example, "tel:123" falls
                // to the last branch and opens an outside app. Clearing the component and selector
                // makes the intent resolve only by action, data and the BROWSABLE category. If
                // startActivity throws, for instance when no app handles the scheme, false lets
                // the WebView try to load the URL itself.
                try {
                    if (url.endsWith(".apk")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });

        findViewById(R.id.id_back).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Loads a blank page before clearing history, so the old page stops running. The view
            // is detached from its parent before destroy, and the field is nulled so later code
            // sees it as gone.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            // 清除历史记录
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
            super.onDestroy();
        }
    }
}
