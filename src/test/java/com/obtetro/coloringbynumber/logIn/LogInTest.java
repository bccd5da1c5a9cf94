/*
 * Drives LogInActivity under Robolectric against a shared test server. logIn ticks the agreement
 * and clicks the given button. If that click launched QQLogInActivity, logIn runs it, then pumps
 * the main looper until the login screen finishes. The tests afterwards check the session stored
 * in UserSessionPrefs, and that an unticked agreement starts nothing.
 */
package com.obtetro.coloringbynumber.logIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.meldevio.tencent.QQLogInActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import login.session.UserSessionPrefs;
import server.AppServerRule;

@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    /** Signs in on the login screen as LogInActivity.start opens it; returns once it has closed. */
    static LogInActivity logIn(String account, int button) throws InterruptedException {
        // The account set here is the nickname the tests later expect in UserSessionPrefs.
        System.setProperty("stub.signin.account", account);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogInActivity.class);
        intent.putExtra("startFromWeb", false);
        intent.putExtra("router", "");
        intent.putExtra("reason", -1);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the clicks below.
        LogInActivity screen = Robolectric.buildActivity(LogInActivity.class, intent).setup().get();
        ((CompoundButton) screen.findViewById(R.id.checkbox_login)).setChecked(true);
        screen.findViewById(button).performClick();
        // QQ signs in on its own screen, which the system would open.
        Intent qq = shadowOf(screen).getNextStartedActivity();
        // getNextStartedActivity consumes the intent the click started. Only an intent aimed at
        // QQLogInActivity is built and run; any other is ignored.
        if (qq != null && QQLogInActivity.class.getName().equals(qq.getComponent().getClassName())) {
            Robolectric.buildActivity(QQLogInActivity.class, qq).setup();
        }
        // Polls for about ten seconds at most, idling the main looper so sign-in callbacks posted
        // there run until the screen finishes.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs whatever was posted as the screen finished.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** WeChat sign-in through the stand-in, reported to the server, stores the profile. */
    @Test
    public void weChatLogInStoresTheProfileTheServerAnswers() throws Exception {
        UserSessionPrefs.setLogInStatus(0);
        LogInActivity screen = logIn("painter", R.id.btn_login_wechat);

        assertTrue(screen.isFinishing());
        assertEquals(1, UserSessionPrefs.getLogInStatus());
        assertEquals("painter", UserSessionPrefs.getNickName());
        assertTrue(UserSessionPrefs.getUid().startsWith("user"));
        // The uid is "user" followed by a number, and cid must equal that number; for example, uid
        // "user42" goes with cid 42.
        assertEquals(Integer.parseInt(UserSessionPrefs.getUid().substring(4)), UserSessionPrefs.getCid());
    }

    /** QQ sign-in takes the same way; without the agreement ticked nothing starts. */
    @Test
    public void qqLogInNeedsTheAgreement() throws Exception {
        UserSessionPrefs.setLogInStatus(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogInActivity.class);
        LogInActivity unticked = Robolectric.buildActivity(LogInActivity.class, intent).setup().get();
        unticked.findViewById(R.id.btn_login_qq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null next activity shows that the unticked click launched nothing.
        assertEquals(null, shadowOf(unticked).getNextStartedActivity());

        LogInActivity screen = logIn("qq-painter", R.id.btn_login_qq);
        assertTrue(screen.isFinishing());
        assertEquals("qq-painter", UserSessionPrefs.getNickName());
    }
}
