package app.calendar;

import android.animation.ArgbEvaluator;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.haibin.calendarview.Calendar;
import com.obtetro.coloringbynumber.base.BasePresenter;
import com.obtetro.coloringbynumber.database.CalendarJsonBean;
import com.obtetro.coloringbynumber.database.CalendarThemeBean;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.net.NetUrlConfig;
import com.obtetro.coloringbynumber.view.DrawableFadeOutView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import api.ApiClient;
import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.LogUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The daily tab: the pictures of the day ("type_c") already released, newest first, as today's
 * picture and one section per month; the marks of the calendar; and the title and colour
 * transitions of its header.
 */
public class CalendarPresenter extends BasePresenter<CalendarContract.View2> {

    private static final String DAILY_TYPE = "type_c";
    private static final long COLOR_DURATION = 500L;
    private static final int[] MONTH_NAMES = {R.string.string_january, R.string.string_february,
            R.string.string_marcy, R.string.string_april, R.string.string_may, R.string.string_june,
            R.string.string_july, R.string.string_august, R.string.string_september,
            R.string.string_october, R.string.string_november, R.string.string_december};

    private final List<CalendarItem> calendarList = new ArrayList<>();

    /**
     * Fetches the calendar data, stores it when its version is newer than the stored one, and
     * builds the list off the main thread; the view gets it, or the error state when the fetch or
     * the query fails.
     */
    public void getData() {
        ApiClient.getApiService().getCalendarData(NetUrlConfig.calendarUrl)
                .map(CalendarPresenter::saveCalendarData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    calendarList.clear();
                    calendarList.addAll(list);
                    if (isViewAttached()) {
                        getView().onCalendarListLoaded(list);
                    }
                }, e -> {
                    LogUtils.log("CalendarPresenter", e.getMessage());
                    if (isViewAttached()) {
                        getView().showErrorState();
                    }
                });
    }

    /**
     * The last list loaded, empty before the first.
     */
    public List<CalendarItem> getCalendarList() {
        return new ArrayList<>(calendarList);
    }

    /**
     * Stores calendar data newer than the stored version: each month's look, and its pictures as
     * pictures of the day (those stored already keep their painting state). Then builds the list.
     */
    private static List<CalendarItem> saveCalendarData(CalendarJsonBean data) {
        Context context = AppUtils.getAppContext();
        if (data.version > AppPreferences.getCalendarDataVersion(context)) {
            for (CalendarThemeBean month : data.calendar) {
                for (ImgInfo info : month.pic) {
                    info.setTypeId(DAILY_TYPE);
                    info.year = month.year;
                    info.month = month.month;
                }
                GreenDaoUtils.insertThemeToTemplate(month.pic);
                GreenDaoUtils.insertCalendarTheme(month);
            }
            AppPreferences.setCalendarDataVersion(context, data.version);
        }
        return buildCalendarList();
    }

    private static List<CalendarItem> buildCalendarList() {
        String today = dayOf(new Date());
        List<ImgInfo> released = new ArrayList<>();
        for (ImgInfo info : GreenDaoUtils.queryTemplateByTypeId(DAILY_TYPE)) {
            String day = dayOf(info);
            if (day != null && day.compareTo(today) <= 0) {
                released.add(info);
            }
        }
        // "yyyy-MM-dd" strings sort by date.
        Collections.sort(released, (a, b) -> dayOf(b).compareTo(dayOf(a)));
        List<CalendarItem> list = new ArrayList<>();
        if (released.isEmpty()) {
            return list;
        }
        list.add(new CalendarItem(1, released.get(0)));
        String month = null;
        for (int i = 1; i < released.size(); i++) {
            ImgInfo info = released.get(i);
            String infoMonth = dayOf(info).substring(0, 7);
            if (!infoMonth.equals(month)) {
                month = infoMonth;
                list.add(new CalendarItem(2, info));
            }
            list.add(new CalendarItem(3, info));
        }
        list.add(new CalendarItem(4, released.get(released.size() - 1)));
        return list;
    }

    /**
     * The "yyyy-MM-dd" part of the release time, or null without one.
     */
    private static String dayOf(ImgInfo info) {
        String activeTime = info.getActiveTime();
        if (TextUtils.isEmpty(activeTime) || activeTime.length() < 10) {
            return null;
        }
        return activeTime.substring(0, 10);
    }

    private static String dayOf(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Marks the days of the given month that have a released picture of the day.
     */
    public void updateSchemeColors(int schemeColor, int year, int month) {
        String prefix = String.format(Locale.US, "%04d-%02d-", year, month);
        Map<String, Calendar> schemes = new HashMap<>();
        for (CalendarItem item : calendarList) {
            if ((item.getItemType() != 1 && item.getItemType() != 3) || item.imgInfo == null) {
                continue;
            }
            String day = dayOf(item.imgInfo);
            if (day == null || !day.startsWith(prefix)) {
                continue;
            }
            Calendar calendar = new Calendar();
            calendar.setYear(year);
            calendar.setMonth(month);
            calendar.setDay(Integer.parseInt(day.substring(8, 10)));
            calendar.setSchemeColor(schemeColor);
            calendar.setScheme(item.imgInfo.getName());
            schemes.put(calendar.toString(), calendar);
        }
        if (isViewAttached()) {
            getView().setSchemeDates(schemes);
        }
    }

    public String getMonthName(Context context, int month) {
        if (month < 1 || month > 12) {
            return "";
        }
        return context.getString(MONTH_NAMES[month - 1]);
    }

    /**
     * The header is open: the toolbar's month title fades out.
     */
    public void updateTitle(LinearLayout toolbar, TextView title) {
        if (title.getVisibility() == View.VISIBLE && title.getAlpha() > 0f) {
            title.animate().alpha(0f).setDuration(COLOR_DURATION)
                    .withEndAction(() -> title.setVisibility(View.INVISIBLE)).start();
        }
    }

    /**
     * The header is folded away: the toolbar shows the month of the list in view.
     */
    public void updateFloatTitle(Context context, LinearLayout toolbar, TextView title) {
        if (title.getVisibility() != View.VISIBLE) {
            title.setAlpha(0f);
            title.setVisibility(View.VISIBLE);
            title.animate().alpha(1f).setDuration(COLOR_DURATION).start();
        }
    }

    /**
     * Moves the toolbar from one theme colour to the next; the view may change colours again once
     * it ends.
     */
    public void setToolBarColors(View toolbar, int fromColor, int toColor) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(COLOR_DURATION);
        animator.addUpdateListener(a -> toolbar.setBackgroundColor((int) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isViewAttached()) {
                    getView().setThemeUpdating(false);
                }
            }
        });
        animator.start();
    }

    /**
     * Moves the header's gradient from one pair of colours to the next.
     */
    public void setFadeOutColors(DrawableFadeOutView view, int[] fromColors, int[] toColors) {
        ArgbEvaluator evaluator = new ArgbEvaluator();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(COLOR_DURATION);
        animator.addUpdateListener(a -> {
            float fraction = a.getAnimatedFraction();
            int[] colors = new int[toColors.length];
            for (int i = 0; i < colors.length; i++) {
                int from = i < fromColors.length ? fromColors[i] : toColors[i];
                colors[i] = (int) evaluator.evaluate(fraction, from, toColors[i]);
            }
            view.setColors(colors);
        });
        animator.start();
    }
}
