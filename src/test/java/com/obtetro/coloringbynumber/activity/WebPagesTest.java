/*
 * Opens three web screens from a bare host activity. Each one is started by its own static
 * starter, and the activity is then built from the intent the host recorded. The test checks the
 * URL each WebView last loaded. The social page must finish on its back button, and the feedback
 * screen must stay open on an empty submit but finish once text is entered.
 */
package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.dsweb.DsWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import login.session.UserSessionPrefs;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Expects the WebView to be the first child of R.id.web_root. getLastLoadedUrl is
     * Robolectric's record of the last URL loaded into that view, so only strings are compared.
     */
    static String loaded(Activity activity) {
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.web_root)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void webPagesShowWhatTheyAreGiven() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // Falls back to a local address when SERVER_URL is unset, since this class declares no
        // server rule.
        String shop = System.getProperty("SERVER_URL", "http://127.0.0.1:8808") + "/shop.html";
        WebViewActivity.open(host, shop);
        Activity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(shop, loaded(web));

        DsWebViewActivity.start(host, "activeButton");
        Activity ds = Robolectric.buildActivity(DsWebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The social URL must lead, and the starter's argument must end the URL as
        // from=activeButton.
        assertTrue(loaded(ds).startsWith(UserSessionPrefs.getSocialUrl()));
        assertTrue(loaded(ds).endsWith("from=activeButton"));
        ds.findViewById(R.id.id_back).performClick();
        assertTrue(ds.isFinishing());

        FeedbackActivity.start(host);
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        // With the content field still empty, submitting must leave the screen open.
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("颜色不对");
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertTrue(feedback.isFinishing());
    }
}
