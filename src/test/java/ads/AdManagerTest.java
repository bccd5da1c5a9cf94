package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.fragment.templateMainFragment.TemplateMainFragment;
import com.priletec.ads.AdController;
import com.priletec.ads.ConnectionReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** What a screen hears from AdManager. */
    static class RecordingAdListener implements AdListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onAdShowed(AdType type, AdPlatform platform) {
            events.add(type + " shown");
        }

        @Override
        public void onAdRewarded(AdType type, AdPlatform platform) {
            events.add(type + " rewarded");
        }

        @Override
        public void onAdClosed(AdType type, AdPlatform platform) {
            events.add(type + " closed");
        }
    }

    /** Interstitial and reward video show through MitaVio and the Huawei adapter and report back. */
    @Test
    public void interstitialAndRewardVideoReportShownClosedAndRewarded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingAdListener listener = new RecordingAdListener();
        AdManager.init(activity, listener);
        // Set up by an earlier screen, the SDK loads the ads again for this one at its first check.
        AdManager.isRewardVideoReady(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdManager.isRewardVideoReady(activity));

        AdManager.showAd(activity, AdType.REWARD_VIDEO, "reward");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("REWARD_VIDEO shown", "REWARD_VIDEO rewarded", "REWARD_VIDEO closed"), listener.events);

        // No interstitial within 10 s of a full-screen ad closing, nor on the very first painting.
        listener.events.clear();
        AdManager.showAd(activity, AdType.INTERSTITIAL, "inter");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), listener.events);

        // The banner comes from the mediation adapter into the container: Huawei's, the first network.
        FrameLayout container = new FrameLayout(activity);
        AdController.instance().showBanner(activity, null, container);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(container.getChildAt(0) instanceof com.huawei.hms.ads.banner.BannerView);
    }

    /** A reward video watched from the popup of a locked picture opens it unlocked. */
    @Test
    public void rewardVideoOnALockedPictureUnlocksIt() {
        TemplateActivity main = com.obtetro.coloringbynumber.activity.StorePurchaseTest.openMainScreen();
        home(main).showRewardForTemplate(locked(4242L));
        android.view.View watch = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.template_reward_watch_reward_click_holder);
        // The first tap may only start loading the video; the second plays it.
        for (int tap = 0; tap < 2; tap++) {
            watch.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4242L, openedPicture(main));
    }

    private static TemplateMainFragment home(TemplateActivity main) {
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TemplateMainFragment) {
                return (TemplateMainFragment) fragment;
            }
        }
        return null;
    }

    private static ImgInfo locked(long id) {
        ImgInfo picture = new ImgInfo();
        picture.id = id;
        picture.name = "locked_" + id;
        return picture;
    }

    // The picture the painting screen was last opened on with a reward, or -1
    private static long openedPicture(TemplateActivity main) {
        long opened = -1;
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (NewToolPathActivity.class.getName().equals(next.getComponent().getClassName())
                    && next.getBooleanExtra("enter_with_reward", false)) {
                opened = next.getLongExtra("svg_path", -1);
            }
        }
        return opened;
    }

    /** A connectivity broadcast tells the receiver's listener whether the network is there. */
    @Test
    public void connectionReceiverTellsWhetherTheNetworkIsThere() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        ConnectionReceiver.instance().setOnNetConnect(new ConnectionReceiver.OnNetConnect() {
            @Override
            public void onNetConnect() {
                heard.add("up");
            }

            @Override
            public void onNetDisConnect() {
                heard.add("down");
            }
        });
        ConnectionReceiver.instance().registerConnectionReceiver(app);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("up", "down"), heard);
    }
}
