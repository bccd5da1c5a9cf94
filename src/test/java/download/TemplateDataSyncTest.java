/*
 * Checks how server data reaches the local database. The first test runs the home refresh against
 * the local server and expects one success, the stored categories, the templates of one category,
 * and a saved timestamp. The second test seeds its own rows and files, then applies a hand-built
 * patch through ServerDataManger.insertData. Each item's handle picks its fate: as the assertions
 * check, 2 changes, 3 removes, 4 resets and 1 adds.
 */
package download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ServerBean;
import com.obtetro.coloringbynumber.database.ServerCategory;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.repository.ServerDataManger;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

import app.home.LoadCallback;
import app.home.MainModel;
import app.prefs.GameConfigSpf;
import server.AppServerRule;

/**
 * The home tab's refresh fills the database from the server: categories, and the templates of
 * each category for the library pages; later patches change and remove templates.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateDataSyncTest {

    /**
     * Starts the local server for both tests in this class.
     */
    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    @Test
    public void homeRefreshStoresCategoriesAndTemplates() throws Exception {
        List<String> results = new ArrayList<>();
        new MainModel().refreshData(new LoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        });
        // Polls up to 300 × 50 ms, which is 15 seconds, and idles the main looper so that
        // callbacks posted there can fire. The loop stops at the first result.
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one callback is allowed, and it must be a success.
        assertEquals(List.of("success"), results);

        List<String> categories = new ArrayList<>();
        for (ServerCategory category : GreenDaoUtils.queryCategory()) {
            categories.add(category.getId() + " " + category.getName());
        }
        // containsAll allows the server to send more categories; each entry reads as the id, a
        // space, then the name.
        assertTrue(categories.toString(), categories.containsAll(List.of("66 动物", "71 花朵", "80 抽象")));

        List<String> flowers = new ArrayList<>();
        // Reads the first 50 templates of category 71, with both flags false.
        for (ImgInfo info : GreenDaoUtils.queryServerImg(0, 50, "71", false, false)) {
            flowers.add(info.getName());
        }
        assertTrue(flowers.toString(), flowers.containsAll(List.of("pic_tulip", "pic_daisy", "pic_sunflower", "pic_leaf")));
        assertTrue(flowers.toString(), !flowers.contains("pic_cat"));
        // the next refresh asks for the changes since the saved timestamp
        assertTrue(GameConfigSpf.getLatestTimestamp() > 0);
    }

    @Test
    public void patchChangesAndRemovesTemplates() throws Exception {
        GameConfigSpf.setLatestTimestamp(1);
        ImgInfo painted = template("patch_painted", 0);
        painted.contentUrl = "old.svg";
        // The painting progress is set to 0.3, so this template counts as painted.
        painted.paintProgress = 0.3f;
        GreenDaoUtils.insertTemplate(painted);
        GreenDaoUtils.insertTemplate(template("patch_removed", 0));
        UserWork work = new UserWork();
        work.svgFileName = "patch_removed";
        GreenDaoUtils.insertUserWork(work);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File svg = new File(dir, "patch_removed");
        File paint = new File(dir, "patch_removedpaint");
        assertTrue(svg.createNewFile() && paint.createNewFile());
        GreenDaoUtils.insertTemplate(template("patch_reset", 0));
        // The downloaded SVG is named after the template with ".svg" appended; resetting the
        // template must delete it.
        File resetSvg = new File(dir, "patch_reset.svg");
        assertTrue(resetSvg.createNewFile());
        ServerCategory gone = new ServerCategory(990L, "gone");
        GreenDaoUtils.insertCategory(gone);

        ServerBean patch = new ServerBean();
        ImgInfo changed = template("patch_painted", 2);
        changed.contentUrl = "new.svg";
        changed.saleType = 1;
        ImgInfo reset = template("patch_reset", 4);
        reset.contentUrl = "redrawn.svg";
        patch.template = List.of(changed, template("patch_removed", 3), reset, template("patch_new", 1));
        gone.handle = 3;
        patch.category = List.of(gone);
        patch.latestTimestamp = 2;
        // Applies the template changes, the category change and the new timestamp in one call.
        ServerDataManger.insertData(patch);

        // a painted template keeps its sale type; a removed one takes the work and its files along,
        // a reset one its downloaded SVG
        ImgInfo stored = GreenDaoUtils.queryTemplate("patch_painted");
        assertEquals("new.svg", stored.contentUrl);
        assertEquals(0, stored.saleType);
        assertNull(GreenDaoUtils.queryTemplate("patch_removed"));
        assertNull(GreenDaoUtils.queryUserWorkByName("patch_removed"));
        assertFalse(svg.exists() || paint.exists() || resetSvg.exists());
        assertEquals("redrawn.svg", GreenDaoUtils.queryTemplate("patch_reset").contentUrl);
        // A template new to the database is stored as sent, including its typeId.
        assertEquals("type_0", GreenDaoUtils.queryTemplate("patch_new").typeId);
        for (ServerCategory category : GreenDaoUtils.queryCategory()) {
            assertNotEquals(990L, (long) category.getId());
        }
        assertEquals(2, GameConfigSpf.getLatestTimestamp());
    }

    /**
     * Builds a minimal template with the given name and handle; the seeded rows use handle 0, and
     * the patch rows set their own handle.
     */
    private static ImgInfo template(String name, int handle) {
        ImgInfo info = new ImgInfo();
        info.name = name;
        info.typeId = "type_0";
        info.handle = handle;
        return info;
    }
}
