/*
 * Exercises the share overlay that TemplateActivity.openSocialShare opens over a finished work:
 * the comment carousel, saving picture and video, setting a wallpaper, restarting and deleting the
 * work, and sending the video to WeChat. store writes a finished work as the painter leaves it
 * (template row, svg file, user-work row); start and open then bring up the main screen and the
 * ShareFragment in R.id.fl_fragment. RxJava's io scheduler is swapped for trampoline and frames
 * are paused, so background work runs on the calling thread and each test moves the main looper by
 * hand with idle. reset restores RxJava after each test, and saved files are checked in the folder
 * album builds.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.graphics.Bitmap;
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

/** The share overlay over a finished work, as the finished-works tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShareOverlayTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    /**
     * The work every test opens except the wallpaper test; setUp stores it before each test.
     */
    static final long ID = 1001;
    static final String NAME = "pic_cat";

    @Before
    public void setUp() throws Exception {
        store(ID, NAME);
    }

    static void store(long id, String name) throws Exception {
        // Trampoline runs work subscribed on the io scheduler synchronously on the caller, so
        // database and file steps finish before the next line of the test.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Frames (the main screen's looping animations) come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // The work as the painter leaves it: template, cached svg, finished work row.
        ImgInfo imgInfo = new ImgInfo();
        imgInfo.id = id;
        imgInfo.name = name;
        imgInfo.tag = "1";
        imgInfo.typeId = "66";
        imgInfo.isPainted = 2;
        // isPainted 2 with paintProgress 100 marks the template as a finished picture.
        imgInfo.paintProgress = 100f;
        GreenDaoUtils.insertTemplate(imgInfo);
        // The svg file's name follows the new-user flag: the numeric id when the flag is set, the
        // picture name otherwise.
        String svgName = AppPreferences.getNewUser220() ? String.valueOf(id) : name;
        // REPLACE_EXISTING lets store run again for the same work, as the restart test does
        // through setUp.
        Files.copy(new File("stubs/server/data/svg/cat.svg").toPath(),
                new File(RuntimeEnvironment.getApplication().getFilesDir(), svgName + ".svg").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        UserWork work = new UserWork();
        work.svgFileName = name;
        work.imgInfoId = id;
        work.paintProgress = 100f;
        // isFinished 1 and progress 100 make this user-work row a finished work.
        work.isFinished = 1;
        work.signature = "1";
        work.paintTime = System.currentTimeMillis();
        GreenDaoUtils.insertUserWork(work);
        SocialPrefs.setUserCommunityType(1);
    }

    @After
    public void reset() {
        // Undoes the trampoline scheduler so it does not leak into later tests in the process.
        RxJavaPlugins.reset();
    }

    static void idle() {
        // Advances the main looper clock by 500 ms, running every task due in that span, delayed
        // ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static ShareFragment open(TemplateActivity activity, long id, String name) {
        activity.openSocialShare(id, name);
        // The overlay opens on the first pass; the parsed picture reaches its path view on the next.
        idle();
        idle();
        // Returns null if no fragment is attached there, so callers then fail on getView.
        return (ShareFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly.
     */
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
        // The album folder under external storage, where a save writes name.jpg and the video
        // name.mp4.
        return new File(Environment.getExternalStorageDirectory() + "/Paint By Number/", file);
    }

    static TemplateActivity start() {
        // Marks startup as already checked, as the static flag stands after an earlier launch in
        // the same process.
        PaintByNumberApplication.startupChecked = true;
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        idle();
        // Saving writes to external storage, so the permission is granted before any overlay
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return activity;
    }

    static void assertPicture(File jpg) {
        // The finished (square) picture drawn 1000 px wide.
        Bitmap picture = BitmapFactory.decodeFile(jpg.getPath());
        assertEquals(1000, picture.getWidth());
        assertEquals(1000, picture.getHeight());
    }

    @Test
    public void overlayShowsTheServersCommentsAndSavesThePicture() throws Exception {
        TemplateActivity activity = start();
        View root = open(activity, ID, NAME).getView();
        // A plain picture offers no wallpaper.
        assertEquals(View.GONE, root.findViewById(R.id.rl_set_wallpaper).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_restart).getVisibility());
        // The comment carousel shows the server replacement's comments, "name: text", once it has
        // laid out its page.
        idle();
        assertTrue(hasText(root.findViewById(R.id.banner_comment), "Mia: 颜色好漂亮"));

        // Save: the picture as a JPEG in the album, then the video is recorded.
        root.findViewById(R.id.rl_save).performClick();
        // One idle lets the JPEG be written and the video progress popup appear.
        idle();
        assertPicture(album(NAME + ".jpg"));
        PopupWindow progress = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(progress instanceof app.popup.VideoSaveProgressPopup);
        // MediaCodec gives no input surface here: the encoder reports the failure and the overlay
        // closes its progress popup.
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(progress.isShowing());
    }

    @Test
    public void wallpaperIsSetForAThemePicture() throws Exception {
        // A theme picture (its name starts with "t") with tag "1", not among the server's templates.
        store(2001, "t" + NAME);
        TemplateActivity activity = start();
        View root = open(activity, 2001, "t" + NAME).getView();
        View wallpaper = root.findViewById(R.id.rl_set_wallpaper);
        assertEquals(View.VISIBLE, wallpaper.getVisibility());
        wallpaper.performClick();
        idle();
        Bitmap set = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The wallpaper bitmap is drawn as wide as the screen.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, set.getWidth());
        // The expected text is the app's own success toast.
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restartAndDeleteFromTheOverlayChangeTheDatabase() throws Exception {
        TemplateActivity activity = start();
        View root = open(activity, ID, NAME).getView();
        root.findViewById(R.id.rl_restart).performClick();
        // The first tap only shows the confirmation panel; the restart happens on
        // tv_uw_restart_ok.
        assertEquals(View.VISIBLE, root.findViewById(R.id.pop_restart).getVisibility());
        root.findViewById(R.id.tv_uw_restart_ok).performClick();
        idle();
        // Restart: the work is gone, the template is reset and the painter reopens it.
        assertNull(GreenDaoUtils.queryUserWorkByName(NAME));
        // isPainted 0 is the template's reset state, so the painter reopens it from the start.
        assertEquals(0, GreenDaoUtils.queryTemplateById(ID).isPainted);
        Intent painter = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), painter.getComponent().getClassName());
        assertEquals(ID, painter.getLongExtra("svg_path", -1));
        // After a restart the overlay fragment is removed from its container.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment));

        // Delete, after the work is stored again; a second tap right after is ignored.
        setUp();
        // setUp stores the work again; the 900 ms real-time pause keeps this opening from counting
        // as a tap right after the last one, which would be ignored.
        Thread.sleep(900);
        root = open(activity, ID, NAME).getView();
        root.findViewById(R.id.rl_delete).performClick();
        root.findViewById(R.id.delete_ok_tv).performClick();
        idle();
        assertNull(GreenDaoUtils.queryUserWorkByName(NAME));
        // Unlike restart, delete starts no activity; it only removes the work and closes the
        // overlay.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment));
    }

    @Test
    public void shareSendsTheVideoToWeChatThroughTheMaskPopup() throws Exception {
        // The album holds the video of an earlier save (it can't be encoded here).
        File mp4 = album(NAME + ".mp4");
        mp4.getParentFile().mkdirs();
        // A one-byte mp4 file in the album is what the share is given to send.
        Files.write(mp4.toPath(), new byte[]{1});
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm makes the package manager report WeChat as
        // present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        TemplateActivity activity = start();
        View root = open(activity, ID, NAME).getView();
        // From the works tab the "next" button is the share button; the picture is saved first.
        root.findViewById(R.id.share_next_tv).performClick();
        idle();
        assertPicture(album(NAME + ".jpg"));
        PopupWindow mask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(mask instanceof app.popup.ShareMaskAltPopup);
        assertTrue(mask.isShowing());
        mask.getContentView().findViewById(R.id.iv_share_friend).performClick();
        // Tapping the friend share closes the mask before starting the chooser.
        assertFalse(mask.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent aimed at the WeChat package.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getComponent().getPackageName());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri whose authority equals the app's package name and whose path
        // ends in the mp4's file name.
        assertEquals(activity.getPackageName(), uri.getAuthority());
        assertTrue(uri.getPath().endsWith(NAME + ".mp4"));
    }
}
