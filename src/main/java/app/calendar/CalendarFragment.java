/*
 * Runs a calendar screen: a collapsing app bar holds a month calendar over a themed Lottie
 * background, and a grid list below shows calendar items that the presenter loads. Scroll and
 * app-bar events keep selectedYear and selectedMonth in step with the screen, using today's month
 * while the bar is expanded and the first visible item's month while it is collapsed.
 * applyThemeColors and refreshCalendarTheme then read that month's theme row to recolor the views
 * and pick an animation file. Tapping the toolbar slides a second, floating calendar down over the
 * header, and tapping the holder view slides it back up. Animation files named by an http URL are
 * cached under files/calendar and downloaded through ApiClient when absent, with the bundled
 * default shown meanwhile. Shared flags (floatMode, collapsed, animState, themeUpdating and the
 * two animating flags) decide which views each step touches, so the order in which they are set
 * matters.
 */
package app.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.adapter.AdapterMultipleCalendar;
import com.obtetro.coloringbynumber.database.CalendarThemeBean;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.fragment.calendarFragment.AppBarStateChangeListener;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.CalenderMonthView;
import com.obtetro.coloringbynumber.view.ColorToolBar;
import com.obtetro.coloringbynumber.view.DrawableFadeOutView;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.tencent.bugly.crashreport.CrashReport;

import app.prefs.AppUtils;

import app.startup.TemplateLayout;

import base.BaseFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observer;

import api.ApiClient;

import okhttp3.ResponseBody;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Serves as the view for CalendarPresenter and as the click, list-item and calendar-selection
 * listener for both the header calendar and the floating calendar.
 */
public class CalendarFragment extends BaseFragment<CalendarPresenter> implements View.OnClickListener, CalendarContract.View2, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemChildClickListener, CalendarView.OnCalendarSelectListener {

    private TextView toolbarTitle;
    private LinearLayout toolbarLayout;
    private ColorToolBar colorToolBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private DrawableFadeOutView fadeOutView;
    private DrawableFadeOutView bgView;
    private LottieAnimationView lottieView;
    private LottieAnimationView floatLottieView;
    private ConstraintLayout errorView;
    private RelativeLayout errorPageLayout;
    private Button tryAgainButton;
    private ConstraintLayout loadingView;
    private CardView calendarBarCard;
    private CalendarView floatCalendarView;
    private RelativeLayout floatRoot;
    private View expandClickHolder;

    private TextView currentDayText;
    private TextView currentMonthText;
    private TextView currentYearText;
    private CalendarView calendarView;

    /**
     * Loaded in loadCalendarData; openTemplate bumps its pic_taped counter only when a row was
     * found.
     */
    private UserPropertyBean userProperty;

    /**
     * Month values are 1-based (January is 1) because initViews adds one to
     * java.util.Calendar.MONTH.
     */
    private int todayMonth;
    /**
     * Starts at today and then follows the list while collapsed; the expanded and intermediate
     * app-bar states reset it to todayMonth.
     */
    private int selectedMonth;
    private int todayYear;
    private int selectedYear;
    private int todayDay;
    /**
     * Set only by the app-bar state listener; updateSelectedMonth reads the month from the list
     * only while this is true.
     */
    private boolean collapsed = false;
    /**
     * True while the floating calendar is the target; loadAnimation, setSchemeDates,
     * refreshCalendarTheme and the download callbacks route to the float views when it is set.
     */
    private boolean floatMode = false;
    /**
     * Blocks repeated toolbar taps from starting a second expand; cleared when collapsing, when
     * scrolling while collapsed and on the COLLAPSED state.
     */
    private boolean pendingExpand;

    /**
     * Index 0 is the month's theme color and index 1 a fixed light grey; applyThemeColors compares
     * index 0 with the previous value to choose an animated or an instant change.
     */
    private int[] themeColors = new int[]{0xffffaeba, 0xfff5f5f5};
    /**
     * Assigned to themeColors by reference, so themeColors can point at this same array.
     */
    private int[] defaultColors = new int[]{0xffffaeba, 0xfff5f5f5};

    /**
     * Saved by the pause paths and written back when an animation is reloaded or the float
     * calendar finishes expanding, so the background resumes at the same frame.
     */
    private float lottieProgress = 0f;
    private float floatLottieProgress = 0f;
    /**
     * Bundled asset names; refreshCalendarTheme replaces them with the theme row's URLs when those
     * are non-empty.
     */
    private String padAnimUrl = "default_pad.json";
    private String phoneAnimUrl = "default_phone.json";
    /**
     * 0-当前日期动画状态，1-返回当前日期动画状态，2-返回当前日期动画完成状态
     */
    private int animState = 0;
    /**
     * Passed to the static CalenderMonthView setters in refreshCalendarTheme; for hasSchemeColors,
     * index 1 is the marked-day text color and index 0 goes to presenter.updateSchemeColors.
     */
    private int[] noSchemeColors = new int[]{Color.WHITE, Color.WHITE};
    private int[] currentDayColors = new int[]{Color.WHITE, Color.WHITE};
    private int[] futureDayColors = new int[]{Color.WHITE, Color.WHITE};
    private int[] hasSchemeColors = new int[]{Color.WHITE, 0xff40bc58};
    // date title
    private int titleTextColor = Color.WHITE;

    /**
     * While true, applyThemeColors returns at once so a running color transition is not restarted;
     * the presenter releases it through setThemeUpdating, and the EXPANDED state clears it.
     */
    private boolean themeUpdating = false;
    private RecyclerView recyclerView;
    private AdapterMultipleCalendar adapter;
    /**
     * The one list the adapter was built on; setCalendarData and refreshData clear and refill it
     * in place rather than replacing it.
     */
    private List<CalendarItem> items;
    private GridLayoutManager layoutManager;
    private LinearLayout dateLayout;
    private TextView floatMonthText;
    private TextView floatYearText;
    private LinearLayout floatDateLayout;
    /**
     * Each of the two animating flags stops both animateExpand and animateCollapse from starting
     * while either slide runs.
     */
    private boolean expandAnimating = false;
    private boolean collapseAnimating = false;
    private LinearLayout titleDateLayout;
    private LinearLayout floatTitleDateLayout;
    private DrawableFadeOutView floatBgView;
    /**
     * Holds download subscriptions so onDestroyView can dispose of them and no result reaches
     * views that are gone.
     */
    private final CompositeDisposable downloads = new CompositeDisposable();


    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    /**
     * floatMode is set before the theme refresh so that colors, texts and the animation land on
     * the floating views before the slide starts.
     */
    private void expandCalendar() {
        floatMode = true;
        refreshCalendarTheme(true);
        animateExpand();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_calendar;
    }

    /**
     * Order matters: initFloatCalendar must run before updateLayoutSizes, which sizes floatRoot
     * and the float calendar, and setupAdapter must run before the scroll listener reads items.
     */
    @Override
    public void initViews() {
        expandClickHolder = rootView.findViewById(R.id.calendar_expand_click_holder_view);
        expandClickHolder.setOnClickListener(this);
        collapsingToolbar = rootView.findViewById(R.id.calendar_toolbar_layout);
        appBarLayout = rootView.findViewById(R.id.calendar_app_bar_layout);
        toolbarLayout = rootView.findViewById(R.id.calendar_toolbar);
        colorToolBar = rootView.findViewById(R.id.calendar_toolbar_ll);
        toolbarTitle = rootView.findViewById(R.id.toolbar_title_tv);
        fadeOutView = rootView.findViewById(R.id.calendar_fade_out_img);
        calendarBarCard = rootView.findViewById(R.id.calendar_bar_rl);
        calendarBarCard.setOnClickListener(this);
        calendarView = rootView.findViewById(R.id.calendarView);
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setMonthView(CalenderMonthView.class);
        currentDayText = rootView.findViewById(R.id.current_day);
        currentMonthText = rootView.findViewById(R.id.current_month);
        currentYearText = rootView.findViewById(R.id.current_year);
        lottieView = rootView.findViewById(R.id.calendar_lottie);
        dateLayout = rootView.findViewById(R.id.calendar_date_ll);
        titleDateLayout = rootView.findViewById(R.id.title_date_ll);
        floatTitleDateLayout = rootView.findViewById(R.id.title_date_ll_float);
        floatDateLayout = rootView.findViewById(R.id.calendar_date_float_ll);
        bgView = rootView.findViewById(R.id.calendar_bg_iv);


        errorPageLayout = rootView.findViewById(R.id.calendar_error_page_rl);
        errorView = rootView.findViewById(R.id.error_view);
        tryAgainButton = rootView.findViewById(R.id.btn_try_again);
        loadingView = rootView.findViewById(R.id.loading_view);

        recyclerView = rootView.findViewById(R.id.calendar_recycler);
        recyclerView.setOnClickListener(this);
        toolbarTitle = rootView.findViewById(R.id.toolbar_title_tv);
        // The span count comes from TemplateLayout.spanCount, and onConfigChanged applies it again
        // after a configuration change.
        layoutManager = new GridLayoutManager(context, TemplateLayout.spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        floatLottieView = rootView.findViewById(R.id.calendar_lottie_float);

        // java.util.Calendar.MONTH is zero-based, so one is added; a March date gives todayMonth
        // 3, matching the month numbers used for database lookups.
        java.util.Calendar today = java.util.Calendar.getInstance();
        todayMonth = today.get(java.util.Calendar.MONTH) + 1;
        todayYear = today.get(java.util.Calendar.YEAR);
        todayDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        selectedMonth = todayMonth;
        selectedYear = todayYear;

        toolbarTitle.setText(presenter.getMonthName(context, todayMonth));
        toolbarTitle.setTextColor(Color.WHITE);
        // Tablets and phones use separate background animations, chosen the same way in
        // refreshCalendarTheme and downloadAnimation.
        if (AppUtils.isPad(context)) {
            loadAnimation(padAnimUrl, false);
        } else {
            loadAnimation(phoneAnimUrl, false);
        }
        // Flags of 0 pin the header until setCalendarData has more than one item, when scrolling
        // is switched on.
        setToolbarScrollFlags(false);

        initFloatCalendar();
        updateLayoutSizes();
        setupAdapter();
        // Cleared so the first theme refresh fills the header calendar rather than the floating
        // one.
        floatMode = false;
        refreshCalendarTheme(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While the floating calendar is showing, its animation keeps playing during list
                // scrolls.
                if (floatRoot.getVisibility() != View.VISIBLE) {
                    // 如果浮动的Calendar View可见时就不实行暂停动画操作了
                    pauseLottieAnimations();
                }
                // When collapsed, the title shows the month of the first visible item; otherwise
                // the regular title update applies.
                if (collapsed) {
                    pendingExpand = false;
                    presenter.updateFloatTitle(context, toolbarLayout, toolbarTitle);
                } else {
                    presenter.updateTitle(toolbarLayout, toolbarTitle);
                }
                updateSelectedMonth();
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Expanded: selection returns to today, and themeUpdating is cleared so
                // applyThemeColors is not skipped.
                if (state == State.EXPANDED) {
                    collapsed = false;
                    selectedMonth = todayMonth;
                    selectedYear = todayYear;
                    floatMode = false;
                    presenter.updateTitle(toolbarLayout, toolbarTitle);
                    themeUpdating = false;
                    applyThemeColors();
                    // A full theme reload happens only while animState is still 0 and the network
                    // is up; otherwise the header animation just shows its saved frame if it is
                    // not playing.
                    if (animState == 0 && AppUtils.isNetworkAvailable(context)) {
                        refreshCalendarTheme(false);
                    } else if (!lottieView.isAnimating()) {
                        lottieView.setProgress(lottieProgress);
                    }
                } else if (state == State.COLLAPSED) {
                    collapsed = true;
                    floatMode = false;
                    // 暂停动画
                    pauseLottieAnimations();
                    updateSelectedMonth();
                    pendingExpand = false;
                    presenter.updateFloatTitle(context, toolbarLayout, toolbarTitle);
                } else {
                    collapsed = false;
                    floatMode = false;
                    selectedMonth = todayMonth;
                    selectedYear = todayYear;
                    presenter.updateTitle(toolbarLayout, toolbarTitle);
                    applyThemeColors();
                }
            }
        });
        toolbarLayout.setOnClickListener(this);
        tryAgainButton.setOnClickListener(this);
    }

    /**
     * Picks the colors for the current selection and applies them. With animState 0 and the bar
     * not collapsed it always uses defaultColors; otherwise it reads the month's theme row. If
     * index 0 changed, for example from 0xffffaeba to a new pink, the presenter animates toolbar
     * and fade view and themeUpdating blocks later calls until released; if it is unchanged, the
     * colors are set directly.
     */
    private void applyThemeColors() {
        if (themeUpdating) {
            return;
        }
        int[] before = themeColors;
        // The database is only read once a theme refresh has moved animState off 0 or the list is
        // collapsed.
        if (animState != 0 || collapsed) {
            CalendarThemeBean bean = GreenDaoUtils.queryCalendarTheme(String.valueOf(selectedYear), String.valueOf(selectedMonth));
            if (bean != null) {
                try {
                    // Only the part before the first comma is parsed; a stored "#FF8800,#112233"
                    // gives 0xffff8800. An unparsable value falls back to white and its raw text
                    // is reported to the crash reporter.
                    themeColors = new int[]{Color.parseColor(bean.getThemeColor().split(",")[0]), 0xfff5f5f5};
                } catch (Exception e) {
                    themeColors = new int[]{Color.WHITE, 0xfff5f5f5};
                    CrashReport.postCatchedException(new RuntimeException(bean.getThemeColor()));
                }
            } else {
                themeColors = defaultColors;
            }
        } else {
            themeColors = defaultColors;
        }
        if (before[0] != themeColors[0]) {
            themeUpdating = true;
            presenter.setToolBarColors(colorToolBar, before[0], themeColors[0]);
            presenter.setFadeOutColors(fadeOutView, before, themeColors);
            // Both branches end with the same alphas, 0.8 for the toolbar and 0.6 for the fade
            // view.
            colorToolBar.setAlpha(0.8f);
            fadeOutView.setAlpha(0.6f);
        } else {
            colorToolBar.setBackgroundColor(themeColors[0]);
            colorToolBar.setAlpha(0.8f);
            fadeOutView.setColors(themeColors);
            fadeOutView.setAlpha(0.6f);
        }
    }

    /**
     * Scrolls the list to the top and expands the app bar; if the floating calendar is open (its
     * holder view is visible), a synthetic click on the holder runs animateCollapse.
     */
    @Override
    public void resetScrollPosition() {
        AppUtils.scrollToTop(recyclerView);
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, true);
        }
        if (expandClickHolder != null && expandClickHolder.getVisibility() == View.VISIBLE) {
            expandClickHolder.performClick();
        }
    }

    @Override
    public CalendarPresenter createPresenter() {
        return new CalendarPresenter();
    }

    /**
     * Called back to release the guard that applyThemeColors sets during an animated color change.
     */
    @Override
    public void setThemeUpdating(boolean updating) {
        themeUpdating = updating;
    }

    /**
     * Reads the selected month's theme row and sets themeColors and the two animation URLs from
     * it, using an empty URL or a missing row to mean the bundled defaults. It loads the
     * animation, pushes day-cell colors into CalenderMonthView and then updates either the
     * floating views or the header views. Because the CalenderMonthView setters are static, both
     * calendars share these cell colors.
     */
    private void refreshCalendarTheme(boolean setStartValue) {
        CalendarThemeBean bean = GreenDaoUtils.queryCalendarTheme("" + selectedYear, "" + selectedMonth);
        if (bean != null) {
            // 设置主题颜色
            try {
                themeColors = new int[]{Color.parseColor(bean.getThemeColor().split(",")[0]), 0xfff5f5f5};
            } catch (Exception e) {
                themeColors = new int[]{Color.WHITE, 0xfff5f5f5};
                CrashReport.postCatchedException(new RuntimeException(bean.getThemeColor()));
            }
            if (!("".equals(bean.getBgAnimatorIpadUrl()))) {
                padAnimUrl = bean.getBgAnimatorIpadUrl();
            } else {
                padAnimUrl = "default_pad.json";
            }
            if (!("".equals((bean.getBgAnimatorUrl())))) {
                phoneAnimUrl = bean.getBgAnimatorUrl();
            } else {
                phoneAnimUrl = "default_phone.json";
            }
        } else {
            // Same values as defaultColors, but in a new array.
            themeColors = new int[]{0xffffaeba, 0xfff5f5f5};
            padAnimUrl = "default_pad.json";
            phoneAnimUrl = "default_phone.json";
        }
        // Only the first refresh of today's month in header mode moves animState to 1, which lets
        // loadAnimation replace an animation that is already playing.
        if (selectedMonth == todayMonth && todayYear == selectedYear && !floatMode && animState == 0) {
            // 返回当前日期动画状态
            animState = 1;
        }
        if (AppUtils.isPad(context)) {
            loadAnimation(padAnimUrl, setStartValue);
        } else {
            loadAnimation(phoneAnimUrl, setStartValue);
        }
        // 手动设置样式
        // 无事件没有标记的day 1
        CalenderMonthView.setNoHasSchemeColor(noSchemeColors);
        // 当天的image颜色 2
        CalenderMonthView.setCurrentDayColors(currentDayColors);
        // Marked days get hasSchemeColors[1] as their text color.
        CalenderMonthView.setHasSchemeTextColor(hasSchemeColors[1]);
        // 无事件标记，但是是未来天的未标记的image颜色 3
        CalenderMonthView.setFutureDayColors(futureDayColors);
        // 有事件标记的image颜色 4
        presenter.updateSchemeColors(hasSchemeColors[0], selectedYear, selectedMonth);

        toolbarTitle.setTextColor(titleTextColor);
        // The floating calendar scrolls to the selected month and keeps its current day; the
        // header always shows today's date.
        if (floatMode) {
            // 展开状态
            floatCalendarView.scrollToCalendar(selectedYear, selectedMonth, floatCalendarView.getCurDay(), false);
            floatBgView.setColors(themeColors);
            floatMonthText.setText(String.valueOf(presenter.getMonthName(context, selectedMonth)));
            floatYearText.setText(String.valueOf(selectedYear));
            floatMonthText.setTextColor(titleTextColor);
            floatYearText.setTextColor(titleTextColor);
        } else {
            // 标题栏
            calendarView.scrollToCalendar(todayYear, todayMonth, todayDay, false);
            bgView.setColors(themeColors);
            currentDayText.setText(String.valueOf(todayDay));
            currentMonthText.setText(String.valueOf(presenter.getMonthName(context, todayMonth)));
            currentYearText.setText(String.valueOf(todayYear));
            currentDayText.setTextColor(titleTextColor);
            currentMonthText.setTextColor(titleTextColor);
            currentYearText.setTextColor(titleTextColor);
        }
    }

    /**
     * Sizes the header from the screen width. On a phone 1080 px wide at density 3, dp(12) is 36,
     * so innerWidth is 1008, h is 540 and h1 is 504. Each calendar row is then 504/4*3/7 = 54,
     * with integer division applied left to right. On a tablet, h is screen/3.2 and h1 is h minus
     * 12dp. The app bar and floatRoot get the same height so the floating calendar covers the
     * header exactly.
     */
    private void updateLayoutSizes() {
        int screen = AppUtils.getScreenWidth(context);
        // 12 -> dp
        int innerWidth = AppUtils.getScreenWidth(context) - AppUtils.dp(context, 12f) * 2;
        int h = 0;
        int h1 = 0;
        if (!AppUtils.isPad(context)) {
            h = screen / 2;
            h1 = innerWidth / 2;
        } else {
            h = (int) (screen / 3.2);
            h1 = h - AppUtils.dp(context, 12f);
        }
        ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
        params.width = screen;
        params.height = h;
        appBarLayout.setLayoutParams(params);
        params = floatRoot.getLayoutParams();
        params.width = screen;
        params.height = h;
        floatRoot.setLayoutParams(params);
        params = calendarBarCard.getLayoutParams();
        params.width = innerWidth;
        params.height = h1;
        calendarBarCard.setLayoutParams(params);
        int calendarItemHeight = h1 / 4 * 3 / 7;
        calendarView.setCalendarItemHeight(calendarItemHeight);
        params = dateLayout.getLayoutParams();
        // Date column width is three quarters of h plus 15dp; with h = 540 at density 3 that is
        // 405 + 45 = 450.
        params.width = h / 4 * 3 + AppUtils.dp(context, 15f);
        dateLayout.setLayoutParams(params);
        params = titleDateLayout.getLayoutParams();
        params.height = h / 4 - AppUtils.dp(context, 5f);
        titleDateLayout.setLayoutParams(params);

        floatCalendarView.setCalendarItemHeight(calendarItemHeight);
        params = floatDateLayout.getLayoutParams();
        params.width = h / 4 * 3 + AppUtils.dp(context, 20f);
        floatDateLayout.setLayoutParams(params);
        params = floatTitleDateLayout.getLayoutParams();
        params.height = h / 4 - AppUtils.dp(context, 5f);
        floatTitleDateLayout.setLayoutParams(params);

    }

    /**
     * Builds the adapter only once, on the shared items list, so later data changes go through
     * items followed by a notify call.
     */
    private void setupAdapter() {
        if (adapter == null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.clear();
            adapter = new AdapterMultipleCalendar(items);
            adapter.setSpanSizeLookup((gridLayoutManager, i) -> getSpanSize(gridLayoutManager, i));
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
            adapter.setOnItemChildClickListener(this);
        }
    }

    /**
     * Types 2 and 4 span three columns on a tablet and two on a phone; every other type, including
     * 1, spans one column.
     */
    private int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
        if (items.get(i).getItemType() == 1
                && AppUtils.isPad(context)) {
            return 1;
        } else if (items.get(i).getItemType() == 2
                || items.get(i).getItemType() == 4) {
            return AppUtils.isPad(context) ? 3 : 2;
        }
        return 1;
    }

    /**
     * Must run before updateLayoutSizes and before either slide animation, because both use
     * floatRoot and the float calendar.
     */
    private void initFloatCalendar() {
        floatRoot = rootView.findViewById(R.id.calendar_root_float);
        floatCalendarView = rootView.findViewById(R.id.calendarView_float);
        floatCalendarView.setOnCalendarSelectListener(this);
        floatCalendarView.setMonthView(CalenderMonthView.class);
        floatMonthText = rootView.findViewById(R.id.current_month_float);
        floatYearText = rootView.findViewById(R.id.current_year_float);
        floatBgView = rootView.findViewById(R.id.calendar_theme_bg_float);
        floatMonthText.setText(String.valueOf(presenter.getMonthName(context, floatCalendarView.getCurMonth())));
        floatYearText.setText(String.valueOf(floatCalendarView.getCurYear()));
        floatRoot.setOnClickListener(this);
    }

    /**
     * Transparent scrims stop a color overlay from appearing while collapsing; flags of 0 pin the
     * toolbar, and SCROLL lets it scroll away with the list.
     */
    private void setToolbarScrollFlags(boolean scroll) {
        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        if (scroll) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        } else {
            params.setScrollFlags(0);
        }
        collapsingToolbar.setLayoutParams(params);
    }

    /**
     * Slides the floating calendar down from above the header. The distance is floatRoot height
     * minus toolbar height, or app-bar height minus toolbar height while floatRoot is not yet
     * measured. With 540 and 150 that is 390, so it moves from -390 to 0 over 500 ms after a 200
     * ms delay. The calendar fades in over 600 ms, the title fades out over 200 ms, and
     * expandAnimating clears when the slide ends.
     */
    private void animateExpand() {
        if (floatRoot == null) {
            return;
        }
        if (!collapseAnimating && !expandAnimating) {
            pauseLottieAnimations();
            ObjectAnimator alphaHolderView = ObjectAnimator.ofFloat(expandClickHolder, "alpha", 0f, 1f);
            alphaHolderView.setDuration(500);
            alphaHolderView.start();
            expandAnimating = true;
            float y = floatRoot.getMeasuredHeight() - toolbarLayout.getMeasuredHeight();
            if (floatRoot.getMeasuredHeight() == 0) {
                y = appBarLayout.getMeasuredHeight() - toolbarLayout.getMeasuredHeight();
            }
            // Parked above the app bar first so it is not seen at rest before the delayed slide
            // begins.
            floatRoot.setY(-appBarLayout.getMeasuredHeight());
            floatRoot.setVisibility(View.VISIBLE);
            expandClickHolder.setVisibility(View.VISIBLE);
            PropertyValuesHolder translationPercent = PropertyValuesHolder.ofFloat("translationY", -y, 0f);
            // 初始默认显示float
            PropertyValuesHolder alphaPercent = PropertyValuesHolder.ofFloat("alpha", 1f, 1f);
            ObjectAnimator translationHolder = ObjectAnimator.ofPropertyValuesHolder(floatRoot, translationPercent, alphaPercent);
            translationHolder.setDuration(500);
            translationHolder.setStartDelay(200);
            translationHolder.start();
            translationHolder.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    expandAnimating = false;
                    if (!floatLottieView.isAnimating()) {
                        floatLottieView.setProgress(floatLottieProgress);
                    }
                }
            });
            // 因为展开状态在往下展开最上面是最后出现的,所以这里要有个alpha变换
            PropertyValuesHolder alphaPercentFadeIn = PropertyValuesHolder.ofFloat("alpha",  0f, 1f);
            ObjectAnimator calendarAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(floatCalendarView,alphaPercentFadeIn);
            calendarAlphaAnimator.setStartDelay(200);
            calendarAlphaAnimator.setDuration(600);
            calendarAlphaAnimator.start();
            // Title fade out
            PropertyValuesHolder alphaPercentFadeOut = PropertyValuesHolder.ofFloat("alpha",  1f, 0f);
            ObjectAnimator titleAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(toolbarTitle,alphaPercentFadeOut);
            titleAlphaAnimator.setDuration(200);
            titleAlphaAnimator.start();
        }
    }

    /**
     * Slides the floating calendar up by the same distance and fades it out, fading the title back
     * in. The fallback distance, used while floatRoot is unmeasured, also subtracts 70dp. The
     * holder is hidden at once so a second tap cannot restart the collapse. The fades start at 300
     * ms and last 200 ms, so floatRoot is hidden and collapseAnimating cleared as the 500 ms slide
     * ends.
     */
    private void animateCollapse() {
        if (floatRoot == null) {
            return;
        }
        if (!expandAnimating && !collapseAnimating) {
            pauseLottieAnimations();
            expandClickHolder.setVisibility(View.GONE);
            float y = floatRoot.getMeasuredHeight() - toolbarLayout.getMeasuredHeight();
            if (floatRoot.getMeasuredHeight() == 0) {
                y = appBarLayout.getMeasuredHeight() - AppUtils.dp(context, 70f) - toolbarLayout.getMeasuredHeight();
            }
            collapseAnimating = true;
            pendingExpand = false;
            // 第一个Y的变换
            PropertyValuesHolder translationPercent = PropertyValuesHolder.ofFloat("translationY", 0f, -y);
            // 文字渐隐出现
            PropertyValuesHolder alphaPercentFadeIn = PropertyValuesHolder.ofFloat("alpha",  0f, 1f);
            PropertyValuesHolder alphaPercentFadeOut = PropertyValuesHolder.ofFloat("alpha",  1f, 0f);
            ObjectAnimator floatRootAnimator = ObjectAnimator.ofPropertyValuesHolder(floatRoot,translationPercent);
            floatRootAnimator.setDuration(500);
            floatRootAnimator.start();
            // 独立Fade in
            ObjectAnimator titleAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(toolbarTitle,alphaPercentFadeIn);
            titleAlphaAnimator.setDuration(200);
            titleAlphaAnimator.setStartDelay(300);
            titleAlphaAnimator.start();
            // 独立 fade out
            ObjectAnimator floatAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(floatRoot,alphaPercentFadeOut);
            floatAlphaAnimator.setDuration(200);
            floatAlphaAnimator.setStartDelay(300);
            floatAlphaAnimator.start();
            floatAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    floatRoot.setVisibility(View.GONE);
                    expandClickHolder.setVisibility(View.GONE);
                    collapseAnimating = false;
                }
            });
        }
    }

    /**
     * In header mode, an animation that is already playing is replaced only when animState is 1,
     * which moves it to 2; otherwise the call returns. A value containing "http" is remote: its
     * text after the last slash names the cached file, so a URL ending in /spring.json maps to
     * files/calendar/spring.json. Any other value is loaded as a bundled asset with the saved
     * progress.
     */
    private void loadAnimation(String url, boolean resetFrame) {
        if (!floatMode) {
            if (lottieView != null && lottieView.isAnimating()) {
                if (animState == 1) {
                    // 返回当前日期动画完成状态
                    animState = 2;
                } else {
                    return;
                }
            }
        }
        if (url.contains("http")) {
            String name = url.substring(url.lastIndexOf('/') + 1);
            String path = context.getFilesDir() + "/calendar/" + name;
            // 背景动画已经下载存在不需要重新下载
            if (new File(path).exists()) {
                loadCachedAnimation(name, path, resetFrame);
            } else {
                // 存储动画被清除掉的情况下，重新下载
                downloadAnimation(url, name, resetFrame);
            }
        } else {
            if (floatMode) {
                floatLottieView.setAnimation(url);
                floatLottieView.setProgress(floatLottieProgress);
            } else {
                if (lottieView != null) {
                    lottieView.setAnimation(url);
                    lottieView.setProgress(lottieProgress);
                }
            }
        }
    }

    /**
     * Reads the whole body as text; downloadAnimation's map step calls this on the io scheduler.
     */
    private String saveResponseBody(String name, ResponseBody response) throws Exception {
        String path = saveCalendarFile(name, response.string());
        return path;
    }

    /**
     * Downloads and saves the file off the main thread, then loads it on the main thread.
     * onSubscribe shows the bundled default meanwhile. floatMode is read when each callback runs,
     * not when the download began, so the result goes to whichever calendar is current then.
     */
    private void downloadAnimation(String url, String name, boolean resetFrame) {
        ApiClient.getApi()
                .downloadFile(url)
                .map(responseBody -> saveResponseBody(name, responseBody))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        downloads.add(d);
                        if (!floatMode) {
                            fadeOutView.setColors(defaultColors);
                        }
                        if (AppUtils.isPad(context)) {
                            loadAnimation("default_pad.json", resetFrame);
                        } else {
                            loadAnimation("default_phone.json", resetFrame);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!floatMode) {
                            // Putting animState back to 0 lets the next EXPANDED state with
                            // network run refreshCalendarTheme again.
                            animState = 0;
                            fadeOutView.setColors(defaultColors);
                        }
                    }

                    @Override
                    public void onNext(String path) {
                        loadCachedAnimation(name, path, resetFrame);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Parses the cached JSON asynchronously into a composition. Image assets are decoded from
     * files next to the JSON, at dirName plus fileName under its parent folder, and a decode
     * failure yields a null bitmap. The stream is closed in the result listener after parsing. If
     * the file is gone, nothing changes.
     */
    private void loadCachedAnimation(String name, String path, boolean resetFrame) {
        if (new File(path).exists()) {
            try {
                FileInputStream stream = new FileInputStream(path);
                if (floatMode) {
                    floatLottieView.setImageAssetDelegate(asset -> {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        Bitmap bm = null;
                        try {
                            bm = BitmapFactory.decodeFile(new File(new File(path).getParent(), asset.getDirName() + asset.getFileName()).getPath(), opts);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return bm;
                    });
                    com.airbnb.lottie.LottieCompositionFactory.fromJsonInputStream(stream, name)
                            .addListener(result -> {
                                AppUtils.closeQuietly(stream);
                                applyFloatComposition(resetFrame, result);
                            });
                } else {
                    lottieView.setImageAssetDelegate(asset -> {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        Bitmap bm = null;
                        try {
                            bm = BitmapFactory.decodeFile(new File(new File(path).getParent(), asset.getDirName() + asset.getFileName()).getPath(), opts);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return bm;
                    });
                    com.airbnb.lottie.LottieCompositionFactory.fromJsonInputStream(stream, name)
                            .addListener(result -> {
                                AppUtils.closeQuietly(stream);
                                applyComposition(resetFrame, result);
                            });
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When resetFrame is false, the progress saved at the last pause is applied again to the new
     * composition.
     */
    private void applyFloatComposition(boolean resetFrame, com.airbnb.lottie.LottieComposition result) {
        floatLottieView.setComposition(result);
        if (!resetFrame) {
            floatLottieView.setProgress(floatLottieProgress);
        }
    }

    private void applyComposition(boolean resetFrame, com.airbnb.lottie.LottieComposition result) {
        lottieView.setComposition(result);
        if (!resetFrame) {
            lottieView.setProgress(lottieProgress);
        }
    }

    /**
     * Collapsed: takes year and month from the first visible list item; NO_POSITION (-1) on an
     * empty list skips the update, and parseInt throws if the stored text is not a decimal number.
     * Expanded: the selection returns to today. Both paths end in applyThemeColors.
     */
    private void updateSelectedMonth() {
        if (collapsed) {
            // collapsing mode
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItem >= 0) {
                if (items.get(firstVisibleItem) != null) {
                    selectedMonth = Integer.parseInt(items.get(firstVisibleItem).imgInfo.getMonth());
                    selectedYear = Integer.parseInt(items.get(firstVisibleItem).imgInfo.getYear());
                }
                toolbarTitle.setText(presenter.getMonthName(context, selectedMonth) + "");
                applyThemeColors();
            }
        } else {
            // expanded mode
            selectedMonth = todayMonth;
            selectedYear = todayYear;
            applyThemeColors();
        }
    }

    /**
     * Counts the tap and logs the new total only when a user property row was loaded. The context
     * is cast to TemplateActivity, so the host activity must be of that type.
     */
    private void openTemplate(ImgInfo bean, boolean notify) {
        if (userProperty != null) {
            userProperty.setPic_taped(userProperty.getPic_taped() + 1);
            EventUtils.sendEventWithValue(AppUtils.getAppContext(), "pic_taped", userProperty.getPic_taped());
        }
        if (context != null) {
            ((TemplateActivity) context).stopStoreAnimation();
            AppUtils.startTemplate(context, bean, notify, "normal");
        }
    }

    /**
     * A list with more than one item shows the grid and enables header scrolling; zero or one item
     * is treated as empty and hides all content. Either way, the header theme is then refreshed.
     */
    private void setCalendarData(List<CalendarItem> list) {
        if (list.size() > 1) {
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            errorPageLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            items.clear();
            items.addAll(list);
            adapter.setNewData(items);
            adapter.notifyDataSetChanged();
            setToolbarScrollFlags(true);
        } else {
            setToolbarScrollFlags(false);
            hideCalendarContent();
        }
        floatMode = false;
        refreshCalendarTheme(false);
    }

    /**
     * Hides the list, loading, error page and error view together, leaving only the header.
     */
    public void hideCalendarContent() {
        setToolbarScrollFlags(false);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorPageLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves progress only for views that are playing, so a paused view's saved frame is not
     * overwritten.
     */
    private void pauseLottieAnimations() {
        if (lottieView != null && lottieView.isAnimating()) {
            lottieProgress = lottieView.getProgress();
            lottieView.pauseAnimation();
        }
        if (floatLottieView != null && floatLottieView.isAnimating()) {
            floatLottieProgress = floatLottieView.getProgress();
            floatLottieView.pauseAnimation();
        }
    }

    /**
     * Taps on the header card and on floatRoot are only logged; the holder collapses the floating
     * calendar; the toolbar expands it once until pendingExpand is cleared.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.calendar_bar_rl:
            case R.id.calendar_root_float:
                EventUtils.sendEvent(context, "tap_calendar");
                break;
            case R.id.calendar_expand_click_holder_view:
                animateCollapse();
                break;
            case R.id.calendar_toolbar:
                if (!pendingExpand) {
                    pendingExpand = true;
                    expandCalendar();
                }
                break;
            case R.id.btn_try_again:
                EventUtils.sendEvent(AppUtils.getAppContext(), "network_retry", "location", "daily");
                // Retry reuses the presenter's list when it has more than one item and the adapter
                // exists; otherwise it shows loading over the error page and fetches again.
                List<CalendarItem> list = presenter.getCalendarList();
                if (list.size() > 1 && adapter != null) {
                    setCalendarData(list);
                } else {
                    errorPageLayout.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    presenter.getData();
                }
                EventUtils.sendEvent(context, "tap_calendar");
                break;
            default:
                break;
        }
    }

    /**
     * Marks go to whichever calendar is active, matching the floatMode routing in
     * refreshCalendarTheme.
     */
    @Override
    public void setSchemeDates(Map<String, Calendar> map) {
        if (floatMode) {
            floatCalendarView.setSchemeDate(map);
        } else {
            calendarView.setSchemeDate(map);
        }
    }

    @Override
    public void showErrorState() {
        setToolbarScrollFlags(false);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorPageLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Disposing of pending downloads keeps their callbacks from touching views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        downloads.clear();
        pauseLottieAnimations();
    }

    /**
     * Handles taps on a row's detail area only; fast repeated taps are dropped, and the picture is
     * flagged with setIsNew(1) and tagged "day" before opening.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (AppUtils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.template_header_detail_rl) {
            CalendarItem item = (CalendarItem) adapter.getItem(position);
            if (item == null || context == null) {
                return;
            }
            ImgInfo imgInfo = item.imgInfo;
            if (imgInfo != null) {
                imgInfo.setIsNew(1);
                imgInfo.setEnterLocation("day");
                EventUtils.setClickPosition(item.imgInfo,EventUtils.ClickPosition.TEMPLATE);
                EventUtils.sendEvent(context, "tap_pic", EventUtils.getImageParams(imgInfo));
                openTemplate(imgInfo, false);
            }
        }
    }

    /**
     * Only items of type 3 with a picture open a template.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CalendarItem item = (CalendarItem) adapter.getItem(position);
        if (AppUtils.isFastClick()) {
            return;
        }
        if (item != null &&
                item.imgInfo != null
                && item.getItemType() == 3) {
            item.imgInfo.setEnterLocation("day");
            EventUtils.setClickPosition(item.imgInfo,EventUtils.ClickPosition.TEMPLATE);
            EventUtils.sendEvent(context, "tap_pic", EventUtils.getImageParams(item.imgInfo));
            openTemplate(item.imgInfo, false);
        }
    }

    /**
     * Fetches only when the network is available, showing the loading view over the error page
     * meanwhile; without network it goes straight to the error state.
     */
    @Override
    public void loadCalendarData() {
        userProperty = GreenDaoUtils.queryUserPropertyBean();
        if (items == null) {
            items = new ArrayList<>();
        }
        if (AppUtils.isNetworkAvailable(context)) {
            errorPageLayout.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            presenter.getData();
        } else {
            showErrorState();
        }
    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public void onCalendarListLoaded(List<CalendarItem> list) {
        setCalendarData(list);
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    /**
     * Selection only logs a tap when it came from a click.
     */
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        if (isClick) {
            EventUtils.sendEvent(context, "tap_calendar");
        }
    }

    /**
     * Refills the shared list from the presenter and recolors marks for the selected month, then
     * logs how many "type_c" calendar templates have progress.
     */
    public void refreshData() {
        if (adapter != null) {
            items.clear();
            items.addAll(presenter.getCalendarList());
            adapter.setNewData(items);
            adapter.notifyDataSetChanged();
            presenter.updateSchemeColors(hasSchemeColors[0], selectedYear, selectedMonth);
        }
        EventUtils.sendEventWithValue(context, "daily_usage", GreenDaoUtils.queryHasProgressTemplateCalendarList("type_c").size());
    }

    /**
     * Matches by name ignoring case and stops at the first hit.
     */
    public void refreshTemplate(String name){
        if (adapter != null) {
            List<CalendarItem> data = adapter.getData();
            int size = data.size();
            for(int i = 0;i < size ;i++){
                if(data.get(i).imgInfo != null && name.equalsIgnoreCase(data.get(i).imgInfo.getName())){
                    // The painter stored its own copy of the picture, so the row's is read again.
                    data.get(i).imgInfo = GreenDaoUtils.queryTemplateById(data.get(i).imgInfo.getId());
                    // 第i个需要刷新,但对应的adapter刷新的position为i+ header数目
                    adapter.notifyItemChanged(i + adapter.getHeaderLayoutCount());
                    break;
                }
            }
        }
    }

    /**
     * Does nothing before setupAdapter has run; otherwise it re-derives span count and header
     * sizes for the new configuration.
     */
    public void onConfigChanged() {
        if (adapter == null) {
            return;
        }
        layoutManager.setSpanCount(TemplateLayout.spanCount);
        updateLayoutSizes();
        adapter.notifyDataSetChanged();
    }

    public void onTabReselected() {
        resetScrollPosition();
    }

    /**
     * Writes the text under files/calendar, creating that folder if needed, and returns the path
     * even when writing fails. In that case the partial file is deleted, so loadCachedAnimation's
     * existence check then skips it.
     */
    public String saveCalendarFile(String name, String content) {
        String dirPath = context.getFilesDir().getAbsolutePath() + "/calendar";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dirPath + "/" + name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.closeQuietly(out);
            file.delete();
        }
        return dirPath + "/" + name;
    }

    /**
     * Saves the frame of each playing animation and pauses it, as pauseLottieAnimations does.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (lottieView != null && lottieView.isAnimating()) {
            lottieProgress = lottieView.getProgress();
            lottieView.pauseAnimation();
        }
        if (floatLottieView.isAnimating()) {
            floatLottieProgress = floatLottieView.getProgress();
            floatLottieView.pauseAnimation();
        }
    }
}
