/*
 * Inserts small sets of ImgInfo and UserWork rows through GreenDaoUtils and checks the query rules
 * that read them back. The library query filters by category, hidden state and finished state,
 * orders the heaviest weight first, and pages by offset and limit. The theme insert keeps a stored
 * row's painting state while taking the server's other fields. The push query returns the works
 * whose names are missing from the server's list. Every name carries the gdt_ prefix, so the
 * all-categories result can be narrowed to this test's rows.
 */
package com.obtetro.coloringbynumber.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The query rules the library, the theme screens and the work sync rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GreenDaoUtilsTest {

    /**
     * Builds an unsaved template holding only the fields the queries filter and sort on;
     * categoriesStr is a comma-separated list of category ids, such as "902,901".
     */
    private static ImgInfo template(String name, String typeId, String categoryId, String categoriesStr, int weight) {
        ImgInfo info = new ImgInfo();
        info.name = name;
        info.typeId = typeId;
        info.categoryId = categoryId;
        info.categoriesStr = categoriesStr;
        info.weight = weight;
        return info;
    }

    private static List<String> names(List<ImgInfo> list) {
        List<String> names = new ArrayList<>();
        for (ImgInfo info : list) {
            names.add(info.name);
        }
        return names;
    }

    @Test
    public void libraryPagesByCategoryWeightAndFinishedState() {
        ImgInfo finished = template("gdt_c", "type_0", "901", null, 30);
        finished.isPainted = 2;
        // The hidden row has the highest weight, 99, so it would lead every list if hiding were
        // not applied.
        ImgInfo hidden = template("gdt_hidden", "type_0", "901", null, 99);
        hidden.isHide = true;
        GreenDaoUtils.insertTemplate(Arrays.asList(
                template("gdt_a", "type_0", "901", "901", 50),
                template("gdt_b", "type_0", "902", "902,901", 40),
                finished,
                hidden,
                template("gdt_other", "type_0", "9011", "9011", 45),
                template("gdt_bonus", "type_bonus", "901", "901", 60)));

        // the category by categoryId or in the categoriesStr list (not "9011"), heaviest first
        assertEquals(Arrays.asList("gdt_a", "gdt_b", "gdt_c"), names(GreenDaoUtils.queryServerImg(0, 10, "901", false, false)));
        // With the fifth argument true, finished rows are dropped: gdt_c, with isPainted 2, goes
        // and a and b remain.
        assertEquals(Arrays.asList("gdt_a", "gdt_b"), names(GreenDaoUtils.queryServerImg(0, 10, "901", false, true)));
        // pages: offset, then limit
        assertEquals(Arrays.asList("gdt_b"), names(GreenDaoUtils.queryServerImg(1, 1, "901", false, false)));
        assertEquals(Arrays.asList("gdt_c"), names(GreenDaoUtils.queryServerImg(2, 5, "901", false, false)));
        // every category: all the shown server templates
        List<String> all = names(GreenDaoUtils.queryServerImg(0, 1000, "901", true, false));
        all.removeIf(name -> !name.startsWith("gdt_"));
        // Ordered by weight 50, 45, 40, 30. gdt_bonus (type_bonus, weight 60) and the hidden row
        // are left out.
        assertEquals(Arrays.asList("gdt_a", "gdt_other", "gdt_b", "gdt_c"), all);
    }

    @Test
    public void serverCopyOfAStoredTemplateKeepsThePaintingState() {
        ImgInfo painted = template("gdt_theme_a", "type_theme", null, null, 1);
        painted.id = 9101L;
        painted.contentUrl = "old.svg";
        painted.isPainted = 1;
        painted.paintProgress = 0.5f;
        painted.isShare = true;
        GreenDaoUtils.insertTemplate(painted);
        // This row has no id, so only its name can match the server copy, while gdt_theme_a
        // matches by id 9101.
        ImgInfo byName = template("gdt_theme_b", "type_theme", null, null, 1);
        byName.isPainted = 2;
        GreenDaoUtils.insertTemplate(byName);

        ImgInfo server = template("gdt_theme_a", "type_theme", null, null, 2);
        server.id = 9101L;
        server.contentUrl = "new.svg";
        // The server copies carry the new content URL and weight 2 but no painting state.
        GreenDaoUtils.insertThemeToTemplate(Arrays.asList(server, template("gdt_theme_b", "type_theme", null, null, 2)));

        ImgInfo a = GreenDaoUtils.queryTemplateById(9101L);
        // The content URL comes from the server, while isPainted, paintProgress and isShare keep
        // their stored values.
        assertEquals("new.svg", a.contentUrl);
        assertEquals(1, a.isPainted);
        assertEquals(0.5f, a.paintProgress, 0f);
        assertEquals(true, a.isShare);
        ImgInfo b = GreenDaoUtils.queryTemplate("gdt_theme_b");
        assertEquals(2, b.isPainted);
        // The name-matched row keeps painted state 2 and takes the server's weight 2.
        assertEquals(2, b.weight);
        // The name match must update the existing row: gdt_theme_b appears exactly once among the
        // type_theme templates.
        assertEquals(1, names(GreenDaoUtils.queryHolidayTemplateList("type_theme", "-")).stream().filter("gdt_theme_b"::equals).count());
    }

    @Test
    public void pushListsHoldTheWorksTheServerLacks() {
        List<String> names = new ArrayList<>();
        for (String name : Arrays.asList("gdt_w1", "gdt_w2", "gdt_w3")) {
            UserWork work = new UserWork();
            work.svgFileName = name;
            GreenDaoUtils.insertUserWork(work);
        }
        // The result holds the works whose svgFileName is absent from the given server names, so
        // only gdt_w2 is expected from this list.
        for (UserWork work : GreenDaoUtils.queryPushServerPicList(Arrays.asList("gdt_w1", "gdt_w3"))) {
            names.add(work.svgFileName);
        }
        assertEquals(true, names.contains("gdt_w2"));
        assertEquals(false, names.contains("gdt_w1") || names.contains("gdt_w3"));
        // an empty server list: every work is pushed
        names.clear();
        for (UserWork work : GreenDaoUtils.queryPushServerPicList(new ArrayList<>())) {
            names.add(work.svgFileName);
        }
        assertEquals(true, names.containsAll(Arrays.asList("gdt_w1", "gdt_w2", "gdt_w3")));
    }
}
