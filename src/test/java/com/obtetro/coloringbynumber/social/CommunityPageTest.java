/*
 * Hosts the community web fragment in a bare activity with a stored open id and one stored
 * template, then checks the URL it loads. It then calls the page's JavaScript bridge by
 * reflection, the way the page itself would. Three actions are driven in turn: backGame, which
 * must log, doPaint, which must start the painter for the stored template, and userLogin, which
 * must start login with the decoded router.
 */
package com.obtetro.coloringbynumber.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.logIn.LogInActivity;
import com.obtetro.coloringbynumber.logIn.ServerSPF;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The community page, opened through its fragment's entry, loads with the user's data; its JS calls reach the app. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPageTest {

    @Test
    public void pageLoadsWithUserDataAndItsCallsOpenPainterAndLogin() throws Exception {
        // The open id must reappear in the loaded URL as union_id.
        ServerSPF.setOpenId("open-1");
        ImgInfo info = new ImgInfo();
        info.setId(1006L);
        info.setName("pic_daisy");
        info.setCategoryId("80");
        GreenDaoUtils.insertTemplate(info);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The "home" argument appears in the URL as router=home; the 4 is not checked here.
        SocialWebFragment page = SocialWebFragment.newInstance("home", 4);
        // commitNow attaches the fragment synchronously, and the idle call then runs the page load
        // it posted.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(page.mWebView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://social.example//#/?") && url.contains("union_id=open-1") && url.contains("router=home"));

        // The page calls the app as DSBridge does: its bridge object, "namespace.method" and {"data": ...}.
        Object bridge = shadowOf(page.mWebView).getJavascriptInterface("nativeBridge");
        // setAccessible lets the invoke succeed even when the bridge's class is not public.
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "tapColor.invokeUnitySync", "{\"data\":{\"action\":\"backGame\"}}");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("CommunityOut")));

        call.invoke(bridge, "tapColor.invokeUnitySync", "{\"data\":{\"action\":\"doPaint\",\"data\":{\"module_id\":\"pic_daisy\"}}}");
        Intent next = null;
        // Polls up to 50 rounds, each sleeping 50 ms and advancing the looper by 100 ms, until the
        // painter start appears.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(host).getNextStartedActivity();
        }
        assertEquals(NewToolPathActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1006L, next.getLongExtra("svg_path", 0));
        assertTrue(next.getBooleanExtra("enter_with_social", false));

        // The router is sent URL-encoded as works%2F7, and the extra must arrive decoded as
        // works/7.
        call.invoke(bridge, "tapColor.invokeUnitySync", "{\"data\":{\"action\":\"userLogin\",\"data\":{\"router\":\"works%2F7\"}}}");
        next = shadowOf(host).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("works/7", next.getStringExtra("router"));
        assertEquals(5, next.getIntExtra("reason", 0));
    }
}
