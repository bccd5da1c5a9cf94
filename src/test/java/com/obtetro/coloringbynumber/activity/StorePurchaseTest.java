package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.meldevio.alipay.AliPay;
import com.meldevio.paymediation.PayActivity;
import com.meldevio.paymediation.PayManager;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.pay.PayUtils;
import com.obtetro.coloringbynumber.logIn.LogInActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.AppPreferences;
import login.session.UserSessionPrefs;
import purchase.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {

    @After
    public void unpaid() {
        AliPay.setPaidForTest(false);
    }

    public static TemplateActivity openMainScreen() {
        // With no first-purchase offer left the shop icon's sale animation, which loops without
        // end, stays off: Robolectric's clock would run it forever.
        AppPreferences.setFirstPurchase(RuntimeEnvironment.getApplication(), false);
        TemplateActivity main = Robolectric.buildActivity(TemplateActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return main;
    }

    private static boolean started(TemplateActivity main, Class<?> screen) {
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** J9: the store icon sends a logged-out user to the login screen, and opens no store. */
    @Test
    public void storeSendsALoggedOutUserToLogIn() {
        UserSessionPrefs.setLogInStatus(0);
        TemplateActivity main = openMainScreen();
        main.findViewById(R.id.store_iv).performClick();

        assertTrue(started(main, LogInActivity.class));
        assertNull(main.purchasePopup);
    }

    /** J9/J55: the store lists its offers; a purchase ends unpaid and changes nothing; paid, it grants hints. */
    @Test
    public void purchaseEndsUnpaidAndOnlyAPaidOneGrantsHints() {
        UserSessionPrefs.setLogInStatus(1);
        TemplateActivity main = openMainScreen();
        main.findViewById(R.id.store_iv).performClick();
        assertTrue(main.purchasePopup.isShowing());
        View store = main.purchasePopup.getContentView();
        assertEquals("¥ 1", ((TextView) store.findViewById(R.id.purchase_one_gift_get_tv)).getText().toString());
        int hints = GreenDaoUtils.queryAppInfoBean().getEditHintCount();

        store.findViewById(R.id.purchase_one_gift_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hints, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        assertFalse(AppPreferences.getIsHasBuyOneGift(main));

        AliPay.setPaidForTest(true);
        store.findViewById(R.id.purchase_one_gift_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hints + main.currentPurchase.getHintCount(), GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        assertTrue(AppPreferences.getIsHasBuyOneGift(main));
    }

    /** J55: with WeChat installed the payment goes to its pay screen, which answers cancelled too. */
    @Test
    public void payMediationTakesWeChatWhenInstalled() {
        TemplateActivity main = openMainScreen();
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(main.getPackageManager()).installPackage(weChat);
        java.util.List<Integer> results = new java.util.ArrayList<>();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen opened itself
        }

        PurchaseManager.purchase(main, PayUtils.getPurchaseList(main).get(1), results::add);
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(PayUtils.getPurchaseList(main).get(1).getPurchaseRealPrice(), pay.getDoubleExtra("price", 0), 0);
        Robolectric.buildActivity(PayActivity.class, pay).setup();
        assertEquals(java.util.List.of(PayManager.PAY_CANCEL), results);
    }
}
