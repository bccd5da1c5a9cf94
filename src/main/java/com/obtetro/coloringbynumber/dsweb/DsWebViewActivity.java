/*
 * Opens the community painting page in a DSBridge web view and records the entry point as an
 * event. The caller's location string is added to the social url as the "from" query parameter. A
 * progress bar shows while a page loads. Back steps through the page's history before closing the
 * screen. The web view is built in code so onDestroy can detach and destroy it.
 */
package com.obtetro.coloringbynumber.dsweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.tools.EventUtils;

import login.session.UserSessionPrefs;
import wendu.dsbridge.DWebView;

/**
 * The community's painting page in a DSBridge web view; the page may close it. The entry point
 * (the main screen's button, a theme) is passed on to the page as "from".
 */
public class DsWebViewActivity extends AppCompatActivity {

    /**
     * The intent extra that carries the entry point from start to onCreate, where it goes into the
     * event log and the "from" parameter.
     */
    private static final String EXTRA_LOCATION = "location";

    /**
     * Created in onCreate, and set to null in onDestroy once destroyed, so onBackPressed and
     * onDestroy check for null first.
     */
    private DWebView webView;
    private ProgressBar progressBar;

    /**
     * The only way the location is set; an intent built elsewhere without the extra gives a null
     * location, which is sent as an empty "from".
     */
    public static void start(Context context, String location) {
        Intent intent = new Intent(context, DsWebViewActivity.class);
        intent.putExtra(EXTRA_LOCATION, location);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        RelativeLayout rootLayout = findViewById(R.id.web_root);
        progressBar = findViewById(R.id.web_progress);

        String location = getIntent().getStringExtra(EXTRA_LOCATION);
        EventUtils.logEvent(this, "enter_ds_web", "location", location);

        // Built with the application context rather than this activity, and added by hand rather
        // than declared in the layout.
        webView = new DWebView(getApplicationContext());
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Index 0 draws the web view before the layout's other children, so the progress bar and
        // back button stay on top of the page.
        rootLayout.addView(webView, 0);
        webView.getSettings().setDomStorageEnabled(true);
        // Lets the page's script close this screen; the listener ends the activity itself before
        // returning.
        webView.setJavascriptCloseWindowListener(() -> {
            finish();
            return false;
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // The page address comes from the stored session prefs. A null location becomes "", so the
        // parameter is always present, for example "...?from=".
        Uri uri = Uri.parse(UserSessionPrefs.getSocialUrl()).buildUpon()
                .appendQueryParameter("from", location == null ? "" : location)
                .build();
        webView.loadUrl(uri.toString());

        findViewById(R.id.id_back).setOnClickListener(v -> finish());
    }

    @Override
    public void onBackPressed() {
        // Walks back through pages opened inside the web view first; only at the first page does
        // back close the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // The view is taken out of its parent before destroy() so the layout no longer holds a
        // destroyed view.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
