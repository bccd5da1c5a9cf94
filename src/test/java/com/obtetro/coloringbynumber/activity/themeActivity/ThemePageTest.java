/*
 * Drives ThemeActivity with the spring theme JSON the test server serves. The flows are: from the
 * discover tab into a theme and a free picture into NewToolPathActivity; a reward picture unlocked
 * through the watch callback; a purchase that first asks for login and then ends unpaid; and a
 * paid purchase after which the voice picture shows its introduction and can be painted. open
 * builds the activity and polls until its adapter exists, position finds a picture's row by name,
 * and tap scrolls that row into view and clicks its card. The ids 5001, 5002 and 5003 checked in
 * the svg_path extra are the template ids of the tulip, bird and leaf pictures.
 */
package com.obtetro.coloringbynumber.activity.themeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.meldevio.alipay.AliPay;
import com.obtetro.coloringbynumber.activity.Editor;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.adapter.AdapterTheme;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.logIn.LogInActivity;
import com.obtetro.coloringbynumber.tools.SPFUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.fragment.DiscoverFragment;
import app.popup.UnlockThemePopup;
import login.session.UserSessionPrefs;
import server.AppServerRule;

@RunWith(RobolectricTestRunner.class)
public class ThemePageTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    /**
     * Opens the spring theme from the test server; when SERVER_URL is unset it falls back to a
     * local address.
     */
    static ThemeActivity open() {
        Intent intent = new Intent();
        intent.putExtra("extra_theme_url", System.getProperty("SERVER_URL", "http://127.0.0.1:8808") + "/resource/theme/spring.json");
        return open(intent);
    }

    /**
     * Polls up to 100 rounds of 50 ms looper time and a 50 ms real sleep until the adapter is set,
     * then idles once more. It returns the activity even if loading timed out, so callers check
     * the adapter themselves.
     */
    static ThemeActivity open(Intent intent) {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && ThemeActivity.getAdapter(activity) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the index of the first row whose picture has this name and throws an AssertionError
     * naming the picture when there is none. A call whose result is unused therefore works as a
     * presence check, as the tulip and bird lookups do.
     */
    static int position(AdapterTheme adapter, String name) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            ThemeMultipleItem item = adapter.getData().get(i);
            if (item.imgInfo != null && name.equals(item.imgInfo.getName())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /** Taps a picture's card the way the user does (the adapter drops taps closer than 800 ms). */
    static void tap(ThemeActivity activity, String name) {
        sleep(850);
        AdapterTheme adapter = ThemeActivity.getAdapter(activity);
        RecyclerView recycler = activity.findViewById(R.id.theme_recycler);
        // getViewByPosition returns null for a row that is not bound, hence the scroll and idle
        // first and the named assertion after.
        int position = position(adapter, name);
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View card = adapter.getViewByPosition(recycler, position, R.id.cv_item);
        assertNotNull(name, card);
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void discoverThemeShowsItsPicturesAndAPictureOpensThePainter() {
        // The discover tab lists the server's themes; a tap opens the theme page.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DiscoverFragment.newDiscoverFragment()).commitNow();
        RecyclerView discover = host.findViewById(R.id.discover_recycler);
        // Polls until the discover list has an adapter with at least one row, because its first
        // row is clicked next.
        for (int i = 0; i < 100 && (discover.getAdapter() == null || discover.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks the first theme in the discover list; the intent it records is the one opened
        // below.
        discover.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent themeIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), themeIntent.getComponent().getClassName());

        // Reuses the recorded intent, so the theme page gets whatever extras the discover list put
        // into it.
        ThemeActivity activity = open(themeIntent);
        AdapterTheme adapter = ThemeActivity.getAdapter(activity);
        assertNotNull(adapter);
        // The title must match the theme's name as the server data gives it.
        assertEquals("春天", ((android.widget.TextView) activity.findViewById(R.id.title)).getText().toString());
        position(adapter, "t_spring_tulip");
        position(adapter, "t_spring_bird");

        tap(activity, "t_spring_leaf");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), started.getComponent().getClassName());
        // The extra is read through Number, so the check holds whether it was put as an int or as
        // a long.
        assertEquals(5003L, ((Number) started.getExtras().get("svg_path")).longValue());
        assertTrue(started.getBooleanExtra("type_theme", false));
    }

    @Test
    public void rewardVideoUnlocksAPicture() {
        ThemeActivity activity = open();
        // The bird picture is the reward picture; tapping it must not start an activity on its
        // own.
        tap(activity, "t_spring_bird");
        // A reward picture asks for a video first: nothing opens yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Instead of clicking an on-screen button, the test passes a plain View carrying the watch
        // button's id straight to onClick, so the activity's click handling goes by that id.
        View watch = new View(activity);
        watch.setId(R.id.template_reward_watch_reward_click_holder);
        activity.onClick(watch);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(5002L, ((Number) started.getExtras().get("svg_path")).longValue());
        assertTrue(started.getBooleanExtra("enter_with_reward", false));
        AdapterTheme adapter = ThemeActivity.getAdapter(activity);
        // After the video the picture is marked as used (value 1), and only one activity was
        // started.
        assertEquals(1, adapter.getData().get(position(adapter, "t_spring_bird")).imgInfo.getIsSubscriptionUsed());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void purchaseAsksForLoginThenEndsUnpaid() {
        // Status 0 is the logged-out case, so the first buy click goes to the login screen.
        UserSessionPrefs.setLogInStatus(0);
        ThemeActivity activity = open();
        View buyLayout = activity.findViewById(R.id.rl_theme_buy);
        // The buy area shows while the theme is not bought.
        assertEquals(View.VISIBLE, buyLayout.getVisibility());

        // Logged out: the buy button sends the user to log in.
        activity.findViewById(R.id.btn_theme_buy).performClick();
        assertEquals(LogInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Logged in: the billing answers unpaid and the theme stays locked.
        UserSessionPrefs.setLogInStatus(1);
        activity.findViewById(R.id.btn_theme_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, buyLayout.getVisibility());
        // The purchased-themes JSON is searched for the theme's title, and the title must be
        // absent.
        assertFalse(SPFUtils.getPurchasedThemeJson(activity).contains("春天"));

        // A paid picture offers the unlock, whose purchase ends unpaid too: nothing opens.
        tap(activity, "t_spring_tulip");
        // The latest popup is the unlock offer the paid tulip picture opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof UnlockThemePopup && popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The unpaid answer leaves the unlock popup open and starts nothing.
        assertTrue(popup.isShowing());
        assertFalse(SPFUtils.getPurchasedThemeJson(activity).contains("春天"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The header shows its info; bought, the voice picture opens in the theme's colour and paints. */
    @Test
    public void headerInfoAndTheVoicePictureOpensAndPaints() throws Exception {
        ThemeActivity activity = open();
        RecyclerView recycler = activity.findViewById(R.id.theme_recycler);
        // The header is a row of the recycler, so its text view is looked up through the recycler.
        assertEquals("作品 3", ((TextView) recycler.findViewById(R.id.theme_header_text_three)).getText().toString());

        UserSessionPrefs.setLogInStatus(1);
        // setPaidForTest makes billing report paid. The finally block resets it, so a failing
        // click cannot leave later tests with a paid answer.
        AliPay.setPaidForTest(true);
        try {
            activity.findViewById(R.id.btn_theme_buy).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            AliPay.setPaidForTest(false);
        }
        // With the theme bought, the tulip picture opens straight in the painter instead of the
        // unlock popup.
        tap(activity, "t_spring_tulip");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(5001L, ((Number) started.getExtras().get("svg_path")).longValue());

        // Its content is a zip, unpacked before the picture is read; the introduction comes first.
        NewToolPathActivity painter = Robolectric.buildActivity(NewToolPathActivity.class, started).setup().get();
        View intro = painter.findViewById(R.id.rl_theme_introduce);
        // Editor.idle is called in 100 ms steps, up to 100 of them, until the introduction is
        // visible.
        for (int i = 0; i < 100 && intro.getVisibility() != View.VISIBLE; i++) {
            Editor.idle(100);
        }
        // The detail text colour must be exactly the ARGB value 0xFF333333.
        assertEquals(0xFF333333, ((TextView) painter.findViewById(R.id.theme_detail)).getCurrentTextColor());
        // Skipping the introduction lets the painter go on to the picture. Up to 150 steps of 100
        // ms are allowed for the SVG entity to appear.
        painter.findViewById(R.id.ll_theme_skip).performClick();
        for (int i = 0; i < 150 && painter.pathView.getSvgEntity() == null; i++) {
            Editor.idle(100);
        }
        assertNotNull(painter.pathView.getSvgEntity());
        // One more second passes before the Editor helpers choose index 0 and paint, and the
        // painted count must then be above zero.
        Editor.idle(1000);
        Editor.choose(painter, 0);
        Editor.paintSelected(painter);
        assertTrue(Editor.painted(painter) > 0);
    }
}
