/*
 * Drives the main screen's daily tab against the server run by the AppServerRule class rule. It
 * checks the calendar list built from that server's data, opening today's picture to paint, and
 * recovery after a failed fetch. Each test pauses Choreographer frames, opens the tab through
 * openDailyTab, then waits on conditions with settle, which moves the main looper while server
 * replies arrive on background threads. The adapter and fragment helpers look the list's adapter
 * and the CalendarFragment up again on every call, so each assertion sees what the fragment holds
 * at that moment. Rows written through GreenDaoUtils and values in AppPreferences carry state from
 * one step of a test to the next.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.adapter.AdapterMultipleCalendar;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.net.NetUrlConfig;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import app.prefs.AppPreferences;
import server.AppServerRule;

/** The daily tab of the main screen, filled from the server's calendar data. */
@RunWith(RobolectricTestRunner.class)
public class DailyTabTest {

    /**
     * One server serves the whole class; the counts, names and theme colour asserted below depend
     * on the calendar data it returns.
     */
    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    private static final LocalDate TODAY = LocalDate.now();
    /**
     * BASIC_ISO_DATE formats as yyyyMMdd with no separators, so today's picture name is "day_"
     * followed by eight digits; TODAY is fixed once when the class loads.
     */
    private static final String TODAY_NAME = "day_" + TODAY.format(DateTimeFormatter.BASIC_ISO_DATE);

    @Before
    public void pauseFrames() {
        // With frames paused they run only as the looper clock advances, so the main screen's
        // looping animations cannot keep the looper busy while settle idles it.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void dailyTabShowsTodaysPictureAndOpensItToPaint() throws Exception {
        TemplateActivity activity = openDailyTab();
        RecyclerView list = activity.findViewById(R.id.calendar_recycler);
        // More than one child means at least one row beyond today's header row has been laid out.
        settle(() -> list.getChildCount() > 1);
        CalendarItem first = adapter(activity).getData().get(0);
        // Type 1 is today's row at the top of the list; the daily pictures counted below are type
        // 3.
        assertEquals(1, first.getItemType());
        assertEquals(TODAY_NAME, first.imgInfo.getName());
        assertEquals(String.valueOf(TODAY.getDayOfMonth()),
                ((TextView) list.getChildAt(0).findViewById(R.id.today_date_tv)).getText().toString());
        // One picture a day for the last 30 days, by month, under today's; the month's look is stored
        // and its header animation cached.
        long pictures = adapter(activity).getData().stream().filter(i -> i.getItemType() == 3).count();
        // 29 and not 30, because today's picture sits in the type-1 row and the remaining 29 days
        // of the 30 appear as type-3 items.
        assertEquals(29, pictures);
        assertEquals("#F6C945", GreenDaoUtils.queryCalendarTheme("" + TODAY.getYear(), "" + TODAY.getMonthValue()).getThemeColor());
        // The header animation file is written in the background, so the test waits for it instead
        // of asserting at once.
        settle(() -> new File(activity.getFilesDir(), "calendar/calendar.json").exists());

        list.getChildAt(0).findViewById(R.id.template_header_detail_rl).performClick();
        Intent paint = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), paint.getComponent().getClassName());
        // The painter is started with the picture's database id as the long extra svg_path, not
        // with its name.
        assertEquals((long) first.imgInfo.getId(), paint.getLongExtra("svg_path", 0));

        // The painter stores the finished picture and returns with its name; the row re-reads it.
        ImgInfo painted = GreenDaoUtils.queryTemplate(TODAY_NAME);
        // isPainted 2 is the value stored for a finished picture; the list only sees it after the
        // new intent below makes the row re-read the template.
        painted.setIsPainted(2);
        GreenDaoUtils.updateTemplate(painted);
        // onNewIntent is called directly with the picture name and change_template_color, the way
        // the painter's return reaches the activity.
        activity.onNewIntent(new Intent(activity, TemplateActivity.class)
                .putExtra("svg_path", TODAY_NAME).putExtra("change_template_color", true));
        assertEquals(2, adapter(activity).getData().get(0).imgInfo.getIsPainted());
    }

    @Test
    public void failedFetchShowsRetryAndNewerDataKeepsPaintingAndHidesFutureDays() throws Exception {
        String url = NetUrlConfig.calendarUrl;
        // calendarUrl is a static field, so pointing it at a missing file makes this fetch fail,
        // and the finally block must restore it or every later fetch in the process would fail
        // too.
        NetUrlConfig.calendarUrl = url.replace("calendar.json", "missing.json");
        TemplateActivity activity;
        try {
            activity = openDailyTab();
            View errorPage = activity.findViewById(R.id.calendar_error_page_rl);
            // A failed fetch shows the error view inside the error page and hides the recycler.
            settle(() -> errorPage.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.calendar_recycler).getVisibility());
        } finally {
            NetUrlConfig.calendarUrl = url;
        }
        // The retry runs with the restored URL, so this fetch succeeds.
        activity.findViewById(R.id.calendar_error_page_rl).findViewById(R.id.btn_try_again).performClick();
        settle(() -> adapter(activity).getData().size() > 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calendar_recycler).getVisibility());
        // After a successful load the stored data version equals today's day count since the
        // epoch.
        assertEquals(TODAY.toEpochDay(), AppPreferences.getCalendarDataVersion(activity));

        // A picture painted here keeps its progress when newer data comes; a day not yet come is not listed.
        ImgInfo today = GreenDaoUtils.queryTemplate(TODAY_NAME);
        // Progress 0.5 on today's row must survive the reload that follows.
        today.setPaintProgress(0.5f);
        GreenDaoUtils.updateTemplate(today);
        ImgInfo tomorrow = GreenDaoUtils.queryTemplate(TODAY_NAME);
        // A null id makes insertTemplate add a new row, a copy of today's picture dated tomorrow.
        tomorrow.setId(null);
        tomorrow.setName("day_tomorrow");
        tomorrow.setActiveTime(TODAY.plusDays(1) + " 00:00:00");
        GreenDaoUtils.insertTemplate(tomorrow);
        // Setting the version to 1 makes the stored data look older than the server's, so
        // loadCalendarData fetches and merges again.
        AppPreferences.setCalendarDataVersion(activity, 1);
        fragment(activity).loadCalendarData();
        // Waits until the version has been raised by the new load and today's row still carries
        // its progress.
        settle(() -> AppPreferences.getCalendarDataVersion(activity) > 1 && adapter(activity).getData().get(0).imgInfo.getPaintProgress() > 0);
        assertEquals(TODAY_NAME, adapter(activity).getData().get(0).imgInfo.getName());
        assertFalse(adapter(activity).getData().stream().anyMatch(i -> "day_tomorrow".equals(i.imgInfo.getName())));
    }

    private static TemplateActivity openDailyTab() throws Exception {
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().visible().get();
        // The view pager and its adapter appear only after the activity's startup work, so both
        // are awaited before switching to page 2, the daily tab.
        settle(() -> activity.findViewById(R.id.template_view_pager) != null
                && ((ViewPager) activity.findViewById(R.id.template_view_pager)).getAdapter() != null);
        ((ViewPager) activity.findViewById(R.id.template_view_pager)).setCurrentItem(2);
        settle(() -> activity.findViewById(R.id.calendar_recycler) != null);
        return activity;
    }

    /**
     * get() throws if no CalendarFragment is attached, which fails the test at this call.
     */
    private static CalendarFragment fragment(TemplateActivity activity) {
        return (CalendarFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CalendarFragment).findFirst().get();
    }

    private static AdapterMultipleCalendar adapter(TemplateActivity activity) {
        return (AdapterMultipleCalendar) ((RecyclerView) activity.findViewById(R.id.calendar_recycler)).getAdapter();
    }

    /** Runs the main looper until the condition holds; server replies come on background threads. */
    static void settle(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 60 s of real time: each pass advances the looper clock by 200 ms and
        // sleeps 50 ms so background threads can post their replies; the final assert fails the
        // test if the condition is still false at the deadline.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
