/*
 * Checks the upgrade flow against the local server replacement. The server's data is copied and
 * edited so its upgrade config offers 2.9.0 with auto update on. TemplateActivity then shows
 * UpgradePopup, and confirm downloads the APK and starts the installer. The rule chain sets the
 * order: NEWER_RELEASE builds the data and sets server.data before AppServerRule starts, and
 * clears it only after the server rule has finished.
 */
package com.obtetro.coloringbynumber.activity;

import static com.obtetro.coloringbynumber.activity.DeepLinkBonusTest.await;
import static com.obtetro.coloringbynumber.activity.DeepLinkBonusTest.popup;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.PaintByNumberApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import app.popup.UpgradePopup;
import app.prefs.AppUtils;
import server.AppServerRule;

/** The server's replacement offers a newer version; the popup downloads it and installs. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {

    /** Bytes that are no UTF-8 text, as an APK's are: they must arrive as they are. */
    static final byte[] APK = {'P', 'K', 3, 4, (byte) 0x80, (byte) 0xC3, (byte) 0xFF, 0, (byte) 0xE9};

    /** The replacement's data, with a newer release in its upgrade config, for this class only. */
    private static final ExternalResource NEWER_RELEASE = new ExternalResource() {
        @Override
        protected void before() throws IOException {
            // A relative path, resolved from the working directory, so the test must run from the
            // project root.
            Path source = Paths.get("stubs/server/data");
            // A new temporary directory each run, so the source data is never edited.
            Path data = Files.createTempDirectory("upgrade-data");
            try (Stream<Path> files = Files.walk(source)) {
                // Files.walk yields the root first and each directory before its contents, so
                // every folder exists before files are copied into it. The root relativizes to an
                // empty path, which resolves to data itself.
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path to = data.resolve(source.relativize(p).toString());
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            Path upgrade = data.resolve("files/upgrade.json");
            // Plain text replacement, so the spacing must match the file exactly or nothing
            // changes. Example: apkautoupdate 0 becomes 1, version 1.5.8 becomes 2.9.0, and the
            // code 158 becomes 159.
            Files.writeString(upgrade, Files.readString(upgrade)
                    .replace("\"apkautoupdate\": 0", "\"apkautoupdate\": 1")
                    .replace("1.5.8", "2.9.0").replace("158", "159"));
            // Replaces the served APK with the fixed bytes the test compares after download.
            Files.write(data.resolve("files/resource/app.apk"), APK);
            // Points the server at the edited copy; this runs before the inner rule in the chain
            // starts.
            System.setProperty("server.data", data.toString());
        }

        @Override
        protected void after() {
            System.clearProperty("server.data");
        }
    };

    /**
     * Not a class rule by itself; it runs only through the chain below, inside NEWER_RELEASE.
     */
    public static final AppServerRule SERVER = new AppServerRule();

    @ClassRule
    public static final RuleChain SERVER_WITH_NEWER_RELEASE = RuleChain.outerRule(NEWER_RELEASE).around(SERVER);

    /** A fresh process; frames come as the clock moves, so endless animations don't stall idling. */
    @Before
    public void freshStart() {
        PaintByNumberApplication.startupChecked = false;
        ShadowChoreographer.setPaused(true);
    }

    /** The app's static start flag outlives a test in this process: leave it as a new start. */
    @After
    public void leaveFresh() {
        PaintByNumberApplication.startupChecked = false;
    }

    @Test
    public void newerVersionShowsTheUpgradeAndDownloadsIt() throws Exception {
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class)).setup().get();
        // Waits until the current popup is an UpgradePopup and is showing.
        await(() -> popup() instanceof UpgradePopup && popup().isShowing());
        UpgradePopup upgrade = (UpgradePopup) popup();
        assertTrue(upgrade.isShowing());
        TextView version = upgrade.getContentView().findViewById(R.id.upgrade_version_tv);
        assertEquals("2.9.0", version.getText().toString());
        // A new major version (1.5.8 installed) can't be put off.
        assertEquals(View.GONE, upgrade.getContentView().findViewById(R.id.upgrade_cancel).getVisibility());

        // Granted before the click that starts the download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TextView confirm = upgrade.getContentView().findViewById(R.id.upgrade_confirm);
        confirm.performClick();
        // The confirm label becomes 安装 when the download is done; waiting on it syncs with the
        // background download.
        await(() -> "安装".contentEquals(confirm.getText()));

        assertEquals("安装", confirm.getText().toString());
        // getDownloadPath is joined straight to the file name, so it ends with a separator.
        File apk = new File(AppUtils.getDownloadPath(activity) + "base.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Skips any earlier started activities until the first ACTION_VIEW intent, the installer.
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The installer intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
