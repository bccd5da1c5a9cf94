/*
 * Checks that the save helpers write decodable images where expected, and that sharing to an app
 * absent from the device falls back to a toast. picture and assertPicture work as a pair: a 40×20
 * red bitmap is written, then decoded back and checked by size only, a check that holds for both
 * JPEG and PNG.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The save and share utilities write files that hold the picture and send share intents. */
@RunWith(RobolectricTestRunner.class)
public class ShareFilesTest {

    /**
     * Width and height differ, so a swapped dimension fails the size check.
     */
    static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    static void assertPicture(File file) {
        Bitmap read = BitmapFactory.decodeFile(file.getPath());
        assertEquals(40, read.getWidth());
        assertEquals(20, read.getHeight());
    }

    @Test
    public void savedFilesHoldThePicture() {
        Application app = RuntimeEnvironment.getApplication();
        // The album path ends in a slash. saveJpeg and savePng add ".jpg" or ".png" to the base
        // name they are given.
        String album = Environment.getExternalStorageDirectory() + "/Paint By Number/";
        ShareFiles.saveJpeg(picture(), "a");
        assertPicture(new File(album, "a.jpg"));
        ShareFiles.savePng(picture(), "a");
        assertPicture(new File(album, "a.png"));
        BitmapSaver.saveToInternal(app, "b.png", picture());
        assertPicture(new File(app.getFilesDir(), "b.png"));

        // The gallery copy goes to the camera folder and asks the media scanner to index it.
        File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        // mkdirs has no effect if the folder already exists, so the save always finds the camera
        // folder in place.
        camera.mkdirs();
        ImageFileUtil.saveImageToGallery(app, picture(), "c");
        assertPicture(new File(camera, "c.jpg"));
        // Takes the last broadcast, so broadcasts sent earlier during start-up don't affect the
        // check.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(scan.getData().getPath().endsWith("c.jpg"));
    }

    @Test
    public void shareToAnAppThatIsMissingOnlyShowsAToast() {
        Application app = RuntimeEnvironment.getApplication();
        // Neither messenger is installed under Robolectric, so no activity may start. The main
        // looper is idled first so a posted toast has been shown.
        ShareFiles.shareVideoToWeChatOrQq(app, false, "/x.mp4");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.string_34), ShadowToast.getTextOfLatestToast());
        // The timeline share reports false here, yet it still copies the bundled d.png into the
        // target directory, which is given with a trailing slash.
        assertTrue(!ShareFiles.shareImageToWeChatTimeline(app, "", app.getFilesDir() + "/", "d.png"));
        // The bundled share image was copied for the next try.
        assertTrue(new File(app.getFilesDir(), "d.png").exists());
    }
}
