/*
 * Drives the store from the main screen: the login redirect, the listing after a remote config
 * fetch, the free reward-video row, a one-gift purchase unpaid and then paid, and the payment
 * route. The login status and the paid flag are set per test, and the paid flag is reset after
 * each one. openMainScreen turns off the first-purchase offer and builds the main screen directly.
 * start goes through the launcher. settle polls the looper until a condition holds, and started
 * searches the queue of started screens.
 */
package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.meldevio.alipay.AliPay;
import com.meldevio.paymediation.PayActivity;
import com.meldevio.paymediation.PayManager;
import com.obtetro.coloringbynumber.SplashActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.pay.PayUtils;
import com.obtetro.coloringbynumber.logIn.LogInActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import app.prefs.AppPreferences;
import app.startup.AppStarter;
import login.session.UserSessionPrefs;
import purchase.PurchaseManager;
import server.AppServerRule;

@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    @After
    public void unpaid() {
        // The paid flag is static. Resetting it keeps a paid state from one test from granting
        // hints in the next.
        AliPay.setPaidForTest(false);
    }

    public static TemplateActivity openMainScreen() {
        // With no first-purchase offer left the shop icon's sale animation, which loops without
        // end, stays off: Robolectric's clock would run it forever.
        AppPreferences.setFirstPurchase(RuntimeEnvironment.getApplication(), false);
        TemplateActivity main = Robolectric.buildActivity(TemplateActivity.class, new Intent()).setup().get();
        // Six seconds of looper time let the delayed tasks queued at startup run before the test
        // clicks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return main;
    }

    /**
     * Takes started intents off the queue until one targets the given screen, and returns it.
     * Every intent taken on the way is consumed, and null means the queue ran dry.
     */
    private static Intent started(TemplateActivity main, Class<?> screen) {
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The launcher, and the main screen it opens. */
    private static TemplateActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The launcher's first started intent is the one handed to the main screen, with all its
        // extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        TemplateActivity main = Robolectric.buildActivity(TemplateActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return main;
    }

    /** Runs the main looper until the condition holds; server replies come on background threads. */
    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds: 60 s of looper time, plus at least 15 s of real sleep that lets
        // background threads deliver replies.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The store icon sends a logged-out user to the login screen, and opens no store. */
    @Test
    public void storeSendsALoggedOutUserToLogIn() {
        // Status 0 is the logged-out state this test needs.
        UserSessionPrefs.setLogInStatus(0);
        TemplateActivity main = openMainScreen();
        main.findViewById(R.id.store_iv).performClick();

        assertNotNull(started(main, LogInActivity.class));
        // The store popup field stays null because no store was built.
        assertNull(main.purchasePopup);
    }

    /**
     * Logged in through the sign-in stand-in, on the next start (the remote config fetched) the
     * store lists the server's offers with both gift slots; the free row's video adds one hint.
     */
    @Test
    public void freeRowAddsOneHintAfterTheVideo() throws Exception {
        // Pausing frames keeps looping animations from running on every looper step.
        ShadowChoreographer.setPaused(true);
        TemplateActivity main = start();
        main.findViewById(R.id.store_iv).performClick();
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class, started(main, LogInActivity.class)).setup().get();
        ((CompoundButton) logIn.findViewById(R.id.checkbox_login)).setChecked(true);
        logIn.findViewById(R.id.btn_login_wechat).performClick();
        // Login ends by finishing its screen, so waiting for that covers the background server
        // reply.
        settle(logIn::isFinishing);

        // The next start is a new process: the database is there, so the Application fetches the remote config.
        Field once = AppStarter.class.getDeclaredField("started");
        once.setAccessible(true);
        once.set(null, false);
        // The cached offer lists are emptied so that only the config fetched next can fill them.
        PayUtils.sBasePurchaseBeanList.clear();
        PayUtils.sPurchaseBeanList.clear();
        new AppStarter(RuntimeEnvironment.getApplication());
        // The fetched offers are stored as JSON in preferences; a non-empty value means the fetch
        // finished.
        settle(() -> !AppPreferences.getPurchaseJson(RuntimeEnvironment.getApplication()).isEmpty());
        main = start();
        main.findViewById(R.id.store_iv).performClick();
        View store = main.purchasePopup.getContentView();
        assertEquals(View.VISIBLE, store.findViewById(R.id.purchase_first_rl).getVisibility());
        assertEquals(View.VISIBLE, store.findViewById(R.id.purchase_one_gift_rl).getVisibility());
        RecyclerView offers = store.findViewById(R.id.purchase_list_view);
        // Rows are bound after layout, so the test waits until at least one child view exists.
        settle(() -> offers.getChildCount() > 0);
        assertEquals(main.getString(R.string.string_2), ((TextView) offers.getChildAt(0).findViewById(R.id.purchase_get_tv)).getText().toString());
        int hints = GreenDaoUtils.queryAppInfoBean().getEditHintCount();

        // The first row is the free one. Its reward video runs within the second of looper time
        // below and adds exactly one hint.
        offers.getChildAt(0).findViewById(R.id.purchase_total_rl).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(hints + 1, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
    }

    /** The store lists its offers; a purchase ends unpaid and changes nothing; paid, it grants hints. */
    @Test
    public void purchaseEndsUnpaidAndOnlyAPaidOneGrantsHints() {
        // Status 1 is logged in, so the store icon opens the store popup instead of the login
        // screen.
        UserSessionPrefs.setLogInStatus(1);
        TemplateActivity main = openMainScreen();
        main.findViewById(R.id.store_iv).performClick();
        assertTrue(main.purchasePopup.isShowing());
        View store = main.purchasePopup.getContentView();
        assertEquals("¥ 1", ((TextView) store.findViewById(R.id.purchase_one_gift_get_tv)).getText().toString());
        int hints = GreenDaoUtils.queryAppInfoBean().getEditHintCount();

        store.findViewById(R.id.purchase_one_gift_rl).performClick();
        // Runs every task queued on the main looper, so the purchase result arrives before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hints, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        assertFalse(AppPreferences.getIsHasBuyOneGift(main));

        AliPay.setPaidForTest(true);
        store.findViewById(R.id.purchase_one_gift_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a paid purchase, the hints grow by the count that the current purchase records,
        // and the one-gift flag is stored.
        assertEquals(hints + main.currentPurchase.getHintCount(), GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        assertTrue(AppPreferences.getIsHasBuyOneGift(main));
    }

    /** With WeChat installed the payment goes to its pay screen, which answers cancelled too. */
    @Test
    public void payMediationTakesWeChatWhenInstalled() {
        TemplateActivity main = openMainScreen();
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Makes the shadow package manager report this package as installed before any payment is
        // started.
        shadowOf(main.getPackageManager()).installPackage(weChat);
        java.util.List<Integer> results = new java.util.ArrayList<>();
        // The queue is drained first so that the next intent read belongs to the purchase.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen opened itself
        }

        // The second offer in the list is bought. Each result code is added to results through the
        // callback.
        PurchaseManager.purchase(main, PayUtils.getPurchaseList(main).get(1), results::add);
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The price extra must equal the offer's real price exactly (delta 0); 0 is also the
        // default if the extra is missing.
        assertEquals(PayUtils.getPurchaseList(main).get(1).getPurchaseRealPrice(), pay.getDoubleExtra("price", 0), 0);
        // Creating the pay screen is enough for it to report a result; exactly one cancel must
        // reach the callback.
        Robolectric.buildActivity(PayActivity.class, pay).setup();
        assertEquals(java.util.List.of(PayManager.PAY_CANCEL), results);
    }
}
