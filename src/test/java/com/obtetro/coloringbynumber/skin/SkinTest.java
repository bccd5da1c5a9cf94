/*
 * Walks one skin through its life on the main screen, against the local app server. The skin list
 * is fetched first. A paid skin's popup then runs a purchase, and its banner opens another screen.
 * A free skin's popup asks for a change, and that skin's package is downloaded and applied. The
 * same popup, status label and tab views are reused through every step, so the order matters: the
 * tab icon widths are read both before and after applySkin to prove the re-skin.
 */
package com.obtetro.coloringbynumber.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.jsonBean.SkinBean;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.net.NetUrlConfig;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import app.popup.SkinDetailPopup;
import app.prefs.AppPreferences;
import config.Constants;
import purchase.PurchaseManager;
import server.AppServerRule;

/** A skin from the server's list: bought (unpaid), its sale link, or downloaded with progress and applied, which re-skins the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {

    /**
     * The class rule starts the local server before the test and stops it after, so both the API
     * call and the skin download reach it.
     */
    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    /**
     * Advances the main looper in ms/100 steps of 100 ms each, and sleeps 20 ms of real time
     * between steps so that work on other threads can post back. For example, 6000 gives 60 steps,
     * while any value under 100 does nothing.
     */
    private static void idle(long ms) throws Exception {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void skinBoughtUnpaidOrDownloadedAndAppliedReskinsTheTabs() throws Exception {
        // Paused frame callbacks wait for the looper clock that idle advances.
        ShadowChoreographer.setPaused(true);
        AppPreferences.setFirstPurchase(RuntimeEnvironment.getApplication(), false);
        // The activity is made visible so that its window decor view can anchor the popup.
        TemplateActivity main = Robolectric.buildActivity(TemplateActivity.class, new Intent()).setup().visible().get();
        idle(6000);
        MainBottomTab tabs = TemplateActivity.getBottomTab(main);
        assertEquals(48, tabs.normalIcons.get(0).getIntrinsicWidth());
        // Fetches the list synchronously; indexes 1 and 2 below depend on the order the server
        // returns.
        List<SkinBean> skins = Api.getApiService().getSkinInfo(NetUrlConfig.SKIN_URL).blockingGet();

        List<Integer> paid = new ArrayList<>();
        List<String> changed = new ArrayList<>();
        SkinDetailPopup popup = new SkinDetailPopup(main);
        popup.setListener(new SkinDetailPopup.SkinActionListener() {
            @Override
            public void onChangeSkin() {
                changed.add("spring");
            }

            @Override
            public void onPurchase(PurchaseBean purchase) {
                // Each purchase result code is added to paid.
                PurchaseManager.purchase(main, purchase, paid::add);
            }
        });
        // A skin for sale: the billing stand-in answers unpaid.
        popup.show(main.getWindow().getDecorView(), skins.get(2));
        // The view is looked up only once; the second show reuses the same content view, so this
        // reference still reads the new label.
        TextView status = popup.getContentView().findViewById(R.id.pop_skin_status_tv);
        assertEquals("购买皮肤 ¥6", status.getText().toString());
        status.performClick();
        idle(500);
        assertEquals(1, paid.size());
        // The purchase must give one callback with a nonzero code.
        assertNotEquals(0, (int) paid.get(0));
        // Its sale banner links to the event page.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen opened itself
        }
        popup.getContentView().findViewById(R.id.skin_sale_iv).performClick();
        assertEquals(MickeyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        popup.dismiss();

        // A free skin: "use" asks for it; its package is downloaded where SkinHelper reads it.
        popup.show(main.getWindow().getDecorView(), skins.get(1));
        assertEquals("设置皮肤", status.getText().toString());
        status.performClick();
        // The popup only reports the change; the name is recorded by this test's listener.
        assertEquals(List.of("spring"), changed);
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.SKIN_DIR + "spring");
        // Creates the skin folder so the download has somewhere to write.
        file.getParentFile().mkdirs();
        List<Integer> progress = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag.
        boolean[] done = new boolean[1];
        DownLoadSkin.downLoadSkin(System.getProperty("SERVER_URL") + "/paintbynumber/skin/spring.skin", file.getPath(),
                new DownLoadSkin.DownLoadListener() {
                    public void onStart() {
                    }

                    public void onProgressChange(int p) {
                        progress.add(p);
                    }

                    public void acquireContentSize(long size) {
                    }

                    public void onSuccess() {
                        done[0] = true;
                    }

                    public void onFailed() {
                    }
                });
        // Waits at most 50 × 100 ms, which is 5 seconds of real time.
        for (int i = 0; i < 50 && !done[0]; i++) {
            Thread.sleep(100);
        }
        assertTrue(done[0]);
        // The last progress value reported must be 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));

        assertTrue(SkinHelper.getInstance().applySkin("spring"));
        assertEquals(24, tabs.normalIcons.get(0).getIntrinsicWidth());
        // Tab 1's view must now show that tab's new normal icon.
        assertEquals(tabs.normalIcons.get(1), tabs.tabGifViews.get(1).getDrawable());
        // The home library's category tabs take the skin's tab_bg behind the selected title.
        MainTitleTab titles = main.findViewById(R.id.template_tab_layout);
        ImageView selected = titles.getTabAt(titles.getSelectedTabPosition()).getCustomView().findViewById(R.id.tab_skin_iv);
        assertEquals(4, selected.getDrawable().getIntrinsicWidth());
    }
}
