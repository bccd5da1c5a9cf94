package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserWork;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.prefs.AppPreferences;
import app.prefs.SocialPrefs;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import server.AppServerRule;

/** J29/J31: the share overlay over a finished work, as the finished-works tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShareOverlayTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    static final long ID = 1001;
    static final String NAME = "pic_cat";

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Frames (the main screen's looping animations) come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // The work as the painter leaves it: template, cached svg, finished work row.
        ImgInfo imgInfo = new ImgInfo();
        imgInfo.id = ID;
        imgInfo.name = NAME;
        imgInfo.typeId = "66";
        imgInfo.isPainted = 2;
        imgInfo.paintProgress = 100f;
        GreenDaoUtils.insertTemplate(imgInfo);
        String svgName = AppPreferences.getNewUser220() ? String.valueOf(ID) : NAME;
        Files.copy(new File("stubs/server/data/svg/cat.svg").toPath(),
                new File(RuntimeEnvironment.getApplication().getFilesDir(), svgName + ".svg").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        UserWork work = new UserWork();
        work.svgFileName = NAME;
        work.imgInfoId = ID;
        work.paintProgress = 100f;
        work.isFinished = 1;
        work.signature = "1";
        work.paintTime = System.currentTimeMillis();
        GreenDaoUtils.insertUserWork(work);
        SocialPrefs.setUserCommunityType(1);
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static ShareFragment open(TemplateActivity activity) {
        activity.openSocialShare(ID, NAME);
        idle();
        return (ShareFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static File album(String file) {
        return new File(Environment.getExternalStorageDirectory() + "/Paint By Number/", file);
    }

    @Test
    public void shareOverlayOpensForAFinishedWork() throws Exception {
        PaintByNumberApplication.isStartupDone = true;
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        idle();
        ShareFragment share = open(activity);
        assertNotNull(share);
        View root = share.getView();
        // A plain picture offers no wallpaper.
        assertEquals(View.GONE, root.findViewById(R.id.rl_set_wallpaper).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_restart).getVisibility());
    }

    @Test
    public void restartAndDeleteFromTheOverlayChangeTheDatabase() throws Exception {
        PaintByNumberApplication.isStartupDone = true;
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        idle();
        View root = open(activity).getView();
        root.findViewById(R.id.rl_restart).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.pop_restart).getVisibility());
        root.findViewById(R.id.tv_uw_restart_ok).performClick();
        idle();
        // Restart: the work is gone, the template is reset and the painter reopens it.
        assertNull(GreenDaoUtils.queryUserWorkByName(NAME));
        assertEquals(0, GreenDaoUtils.queryTemplateById(ID).isPainted);
        Intent painter = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), painter.getComponent().getClassName());
        assertEquals(ID, painter.getLongExtra("svg_path", -1));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment));

        // Delete, after the work is stored again; a second tap right after is ignored.
        setUp();
        Thread.sleep(900);
        root = open(activity).getView();
        root.findViewById(R.id.rl_delete).performClick();
        root.findViewById(R.id.delete_ok_tv).performClick();
        idle();
        assertNull(GreenDaoUtils.queryUserWorkByName(NAME));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment));
    }

    @Test
    public void shareSendsTheVideoToWeChatThroughTheMaskPopup() throws Exception {
        // The album already holds the picture and its video from an earlier save.
        File mp4 = album(NAME + ".mp4");
        mp4.getParentFile().mkdirs();
        Files.write(album(NAME + ".jpg").toPath(), new byte[]{1});
        Files.write(mp4.toPath(), new byte[]{1});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        PaintByNumberApplication.isStartupDone = true;
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        idle();
        View root = open(activity).getView();
        // From the works tab the "next" button is the share button.
        root.findViewById(R.id.share_next_tv).performClick();
        idle();
        PopupWindow mask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(mask instanceof app.popup.ShareMaskAltPopup);
        assertTrue(mask.isShowing());
        mask.getContentView().findViewById(R.id.iv_share_friend).performClick();
        assertFalse(mask.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getComponent().getPackageName());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName(), uri.getAuthority());
        assertTrue(uri.getPath().endsWith(NAME + ".mp4"));
    }
}
