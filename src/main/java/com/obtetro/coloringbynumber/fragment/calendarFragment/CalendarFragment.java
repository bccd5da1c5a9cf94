/*
 * Shows a calendar screen: a collapsing app bar header with a month calendar over a Lottie
 * background animation, and a grid of picture templates grouped by date beneath it. The presenter
 * loads data and hands it back through bindData, which fills the shared list behind the adapter
 * and lets the app bar scroll only when there is content. App bar state changes and list scrolls
 * keep selectMonth and selectYear in step with the visible items, recolour the toolbar through
 * changeTitleBg, and pause or resume the header animation. Tapping the collapsed toolbar raises a
 * floating calendar for the selected month, and tapping the holder view slides it away.
 * setThemeColor, startLottie, startLottieFile and setHasSchemeDateColor read isFloatCalendar to
 * choose between the main and floating views, so that flag must be set before they run.
 */
package com.obtetro.coloringbynumber.fragment.calendarFragment;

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
import com.airbnb.lottie.LottieCompositionFactory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.adapter.AdapterMultipleCalendar;
import com.obtetro.coloringbynumber.base.BaseMVPFragment;
import com.obtetro.coloringbynumber.database.CalendarThemeBean;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.view.CalenderMonthView;
import com.obtetro.coloringbynumber.view.ColorToolBar;
import com.obtetro.coloringbynumber.view.DrawableFadeOutView;
import com.haibin.calendarview.CalendarView;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * One instance handles view clicks, adapter item and child clicks, and calendar selection for both
 * calendar views, so every callback shares the fields below.
 */
public class CalendarFragment extends BaseMVPFragment<CalendarFragmentPresenter> implements View.OnClickListener,
        CalendarFragmentContract.View, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemChildClickListener, CalendarView.OnCalendarSelectListener {
    /**
     * Set to true only in the COLLAPSED branch of the app bar listener. While it is true,
     * setTitleMonth takes the month from the first visible list item and scrolling shows the
     * toolbar title instead of hiding it.
     */
    public boolean isToolBarClick = false;
    /**
     * Set to true only by changeCalendar, and reset by updateUI and by every app bar state change.
     * It routes theme colours, scheme dates, animation sources and download results to the
     * floating calendar instead of the main one.
     */
    public boolean isFloatCalendar = false;
    /**
     * Set to true when changeTitleBg starts an animated colour change, and cleared through
     * setIsChangingColor or on expansion. While it is true, changeTitleBg returns at once, so
     * transitions never overlap.
     */
    public boolean isChangingColor = false;

    public AdapterMultipleCalendar mAdapter;
    public RecyclerView mRecyclerView;
    public GridLayoutManager gridLayoutManager;
    public ConstraintLayout calendarLoadPb;
    public RelativeLayout errorPageRl;
    public ConstraintLayout errorView;
    public Button errorTryAgain;
    public boolean isTitleClick;
    /**
     * The single list behind the adapter. updateUI and notifyDataCalendar clear and refill it
     * rather than replacing it, because the span lookup and setTitleMonth index this same instance
     * by adapter position.
     */
    public List<CalendarMultipleItem> calendarSectionEntityList;
    /**
     * Only the first entry comes from the month's theme record. The second entry stays fixed, and
     * changeTitleBg compares only the first entries to decide whether to animate.
     */
    public int[] themeColor = new int[]{-20806, -657931};
    /**
     * Used when no theme record exists for the month, or while the header is expanded before any
     * theme update.
     */
    public int[] defaultThemeColor = new int[]{-20806, -657931};
    public CalendarView calendarView;
    public CardView calendarCardView;
    public TextView currentDayTv;
    public TextView currentMonthTv;
    public TextView currentYearTv;
    /**
     * The month is 1-based because Calendar.MONTH is 0-based. These values are captured once in
     * initView, while selectMonth and selectYear follow the month being browsed and are reset to
     * them on expansion.
     */
    public int currentMonth;
    public int currentYear;
    public int selectMonth;
    public int selectYear;
    public int currentDay;
    public LottieAnimationView calendarLottie;
    public LottieAnimationView calendarLottieFloat;
    /**
     * Progress is saved when an animation is paused and restored on resume, so playback continues
     * where it stopped instead of restarting.
     */
    public float currentMonthAnimProgress = 0.f;
    public float floatMonthAnimProgress = 0.f;
    public LinearLayout calendarDateLl, titleDateLl, calendarDateLlFloat, titleDateLlFloat;
    public DrawableFadeOutView calendarBgIv, calendarThemeBgFloatIv;
    public DrawableFadeOutView calendarFadeOutImg;
    public TextView toolbarTitleTv;
    public ColorToolBar toolbarLL;
    public LinearLayout toolbar;
    public AppBarLayout appBarLayout;
    public CollapsingToolbarLayout calendarToolbarLayout;
    public View mCalendarExpandClickHolderView;
    public CalendarView calendarViewFloat;
    public TextView currentMonthFloatTv;
    public TextView currentYearFloatTv;
    public RelativeLayout calendarRootFloat;

    /**
     * These are default asset names that setThemeColor replaces with the month's theme sources.
     * startLottie treats any value containing "http" as remote and anything else as an asset name.
     */
    public String bgAnimatorIpadUrl = "default_pad.json";
    public String bgAnimatorUrl = "default_phone.json";
    /**
     * Value 0 means no theme update has happened yet. setThemeColor moves it to 1 for the current
     * month on the main calendar. startLottie moves 1 to 2 when it swaps the source of an
     * animation that is already playing. A download error puts it back to 0.
     */
    public int isUpadteAnim = 0;
    /**
     * These arrays are pushed into CalenderMonthView's static setters on every setThemeColor call.
     * hasSchemeColor[1] becomes the scheme text colour, and hasSchemeColor[0] goes to the
     * presenter.
     */
    public int[] noHasSchemeColor = new int[]{-1, -1};
    public int[] currentDayColor = new int[]{-1, -1};
    public int[] futureDayColor = new int[]{-1, -1};
    public int[] hasSchemeColor = new int[]{-1, -12534696};
    public int textColor = -1;

    /**
     * Read once in initData. Its pic_taped counter grows by one each time a template is opened,
     * when the record exists.
     */
    public UserPropertyBean mUserPropertyBean;

    //动画进行中时不再开始新的动画
    public boolean isAnimatingIn = false;
    public boolean isAnimatingOut = false;

    /**
     * Holds the download subscriptions so onDestroyView can drop them and stop their callbacks
     * from touching views that are gone.
     */
    private final CompositeDisposable lottieDownloadDisposables = new CompositeDisposable();

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    @Override
    public boolean needLazyInit() {
        return false;
    }

    @Override
    public CalendarFragmentPresenter createPresenter() {
        return new CalendarFragmentPresenter();
    }

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_calendar;
    }

    @Override
    public void bindData(List<CalendarMultipleItem> dbList) {
        updateUI(dbList);
    }

    /**
     * A list with more than one item counts as content; a list of zero or one items shows the
     * empty page. For example, a list of size 1 takes the else branch. In both cases the floating
     * mode is cleared and the theme is reapplied for the selected month.
     */
    private void updateUI(List<CalendarMultipleItem> dbList) {
        if (dbList.size() > 1) {
            calendarLoadPb.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            errorPageRl.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            // The list is refilled in place because the span lookup lambda captured this instance.
            calendarSectionEntityList.clear();
            calendarSectionEntityList.addAll(dbList);
            mAdapter.setNewData(calendarSectionEntityList);
            mAdapter.notifyDataSetChanged();
            // The header may collapse only when there is content to scroll. On the empty page it
            // stays fixed.
            isScrollAppBar(true);
        } else {
            isScrollAppBar(false);
            emptyPage();
        }
        isFloatCalendar = false;
        setThemeColor(false);
    }

    /**
     * Hides the list, the loader and the error container together, so nothing but the header stays
     * visible.
     */
    public void emptyPage() {
        isScrollAppBar(false);
        calendarLoadPb.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        errorPageRl.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Unlike emptyPage, this also shows the error view, which holds the retry button.
     */
    @Override
    public void errorPage() {
        isScrollAppBar(false);
        calendarLoadPb.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        errorPageRl.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        mUserPropertyBean = GreenDaoUtils.queryUserPropertyBean();
        if (null == calendarSectionEntityList) {
            calendarSectionEntityList = new ArrayList<>();
        }
        if (Utils.isNetworkConnected(mContext)) {
            // While loading, the error container is visible with its error view hidden and the
            // loader shown. bindData or errorPage later replaces this state.
            errorPageRl.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            calendarLoadPb.setVisibility(View.VISIBLE);
            mPresenter.getData();
        } else {
            errorPage();
        }
    }

    @Override
    public void initView() {
        mCalendarExpandClickHolderView = contentView.findViewById(R.id.calendar_expand_click_holder_view);
        mCalendarExpandClickHolderView.setOnClickListener(this);
        calendarToolbarLayout = contentView.findViewById(R.id.calendar_toolbar_layout);
        appBarLayout = contentView.findViewById(R.id.calendar_app_bar_layout);
        toolbar = contentView.findViewById(R.id.calendar_toolbar);
        toolbarLL = contentView.findViewById(R.id.calendar_toolbar_ll);
        toolbarTitleTv = contentView.findViewById(R.id.toolbar_title_tv);
        calendarFadeOutImg = contentView.findViewById(R.id.calendar_fade_out_img);
        calendarCardView = contentView.findViewById(R.id.calendar_bar_rl);
        calendarCardView.setOnClickListener(this);
        calendarView = contentView.findViewById(R.id.calendarView);
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setMonthView(CalenderMonthView.class);
        currentDayTv = contentView.findViewById(R.id.current_day);
        currentMonthTv = contentView.findViewById(R.id.current_month);
        currentYearTv = contentView.findViewById(R.id.current_year);
        calendarLottie = contentView.findViewById(R.id.calendar_lottie);
        calendarDateLl = contentView.findViewById(R.id.calendar_date_ll);
        titleDateLl = contentView.findViewById(R.id.title_date_ll);
        titleDateLlFloat = contentView.findViewById(R.id.title_date_ll_float);
        calendarDateLlFloat = contentView.findViewById(R.id.calendar_date_float_ll);
        calendarBgIv = contentView.findViewById(R.id.calendar_bg_iv);
        errorPageRl = contentView.findViewById(R.id.calendar_error_page_rl);
        errorView = contentView.findViewById(R.id.error_view);
        errorTryAgain = contentView.findViewById(R.id.btn_try_again);
        calendarLoadPb = contentView.findViewById(R.id.loading_view);
        mRecyclerView = contentView.findViewById(R.id.calendar_recycler);
        mRecyclerView.setOnClickListener(this);
        toolbarTitleTv = contentView.findViewById(R.id.toolbar_title_tv);
        gridLayoutManager = new GridLayoutManager(mContext, TemplateConfig.templateSpanCount);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        calendarLottieFloat = contentView.findViewById(R.id.calendar_lottie_float);
        // Today's date is captured once, here. Later code compares selectMonth and selectYear
        // against these fields.
        Calendar calendar = Calendar.getInstance();
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentYear = calendar.get(Calendar.YEAR);
        currentDay = calendar.get(Calendar.DATE);
        selectMonth = currentMonth;
        selectYear = currentYear;
        toolbarTitleTv.setText(mPresenter.getMonth(mContext, selectMonth));
        toolbarTitleTv.setTextColor(-1);
        // The header starts with the default asset before any theme is known. setThemeColor may
        // swap the source later.
        if (Utils.isTabletDevice(mContext)) {
            startLottie(bgAnimatorIpadUrl, false);
        } else {
            startLottie(bgAnimatorUrl, false);
        }
        // The app bar stays pinned until data arrives and updateUI decides whether it may scroll.
        isScrollAppBar(false);
        initFloatCalendarView();
        initCalendarHeight();
        initAdapter();
        isFloatCalendar = false;
        setThemeColor(false);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While the floating calendar is hidden, any scroll pauses both animations and
                // saves their progress.
                if (calendarRootFloat.getVisibility() != View.VISIBLE) {
                    stopLottie();
                }
                // In the collapsed state the title animates in on scroll; otherwise it animates
                // out.
                if (isToolBarClick) {
                    isTitleClick = false;
                    mPresenter.showTransInTitleAnimation(mContext, toolbar, toolbarTitleTv);
                } else {
                    mPresenter.showTransOutTitleAnimation(toolbar, toolbarTitleTv);
                }
                // Recomputes the selected month from the list position and recolours the toolbar.
                setTitleMonth();
            }
        });
        // Three branches: expanded, collapsed, and any intermediate offset.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    //展开状态
                    isToolBarClick = false;
                    // On expansion the selection returns to the current month, so changeTitleBg
                    // and setThemeColor work on today's theme.
                    selectMonth = currentMonth;
                    selectYear = currentYear;
                    isFloatCalendar = false;
                    mPresenter.showTransOutTitleAnimation(toolbar, toolbarTitleTv);
                    isChangingColor = false;
                    changeTitleBg();

                    // The first expansion with network reapplies the theme; otherwise the header
                    // animation resumes from its saved progress.
                    if (0 == isUpadteAnim && Utils.isNetworkConnected(mContext)) {
                        setThemeColor(false);
                    } else {
                        if (!calendarLottie.isAnimating()) {
                            calendarLottie.setProgress(currentMonthAnimProgress);
                            calendarLottie.resumeAnimation();
                        }
                    }
                } else if (state == State.COLLAPSED) {
                    //折叠状态
                    isToolBarClick = true;
                    isFloatCalendar = false;
                    // The header is hidden when collapsed, so its animation is paused.
                    stopLottie();
                    setTitleMonth();
                    isTitleClick = false;
                    mPresenter.showTransInTitleAnimation(mContext, toolbar, toolbarTitleTv);
                } else {
                    //中间状态
                    isToolBarClick = false;
                    // Intermediate offsets reset the selection like expansion does, but do not
                    // touch the animation.
                    isFloatCalendar = false;
                    selectMonth = currentMonth;
                    selectYear = currentYear;
                    mPresenter.showTransOutTitleAnimation(toolbar, toolbarTitleTv);
                    changeTitleBg();
                }
            }
        });
        toolbar.setOnClickListener(this);
        errorTryAgain.setOnClickListener(this);
    }

    /**
     * All sizes derive from the device width, with a 12 dp margin on each side of the card. For
     * example, on a 1080 px phone where dip2px returns 36 for 12, the card is 1008 px wide, the
     * root is 540 px tall, and the card is 504 px tall.
     */
    private void initCalendarHeight() {
        int calendarAppRootWidth = Utils.getDeviceWidth(mContext);
        int calendarBarWidth = Utils.getDeviceWidth(mContext) - Utils.dip2px(mContext, 12) * 2;
        int calendarAppRootHeight;
        int calendarBarHeight;
        if (!Utils.isTabletDevice(mContext)) {
            // Phones use a 2:1 width-to-height ratio. Tablets use width divided by 3.2, with the
            // card 12 dp shorter than the root.
            calendarAppRootHeight = calendarAppRootWidth / 2;
            calendarBarHeight = calendarBarWidth / 2;
        } else {
            calendarAppRootHeight = (int) (calendarAppRootWidth / 3.2);
            calendarBarHeight = calendarAppRootHeight - Utils.dip2px(mContext, 12);
        }
        ViewGroup.LayoutParams appBarLayoutParams = appBarLayout.getLayoutParams();
        appBarLayoutParams.width = calendarAppRootWidth;
        appBarLayoutParams.height = calendarAppRootHeight;
        appBarLayout.setLayoutParams(appBarLayoutParams);

        ViewGroup.LayoutParams calendarRootFloatLayoutParams = calendarRootFloat.getLayoutParams();
        calendarRootFloatLayoutParams.width = calendarAppRootWidth;
        calendarRootFloatLayoutParams.height = calendarAppRootHeight;
        calendarRootFloat.setLayoutParams(calendarRootFloatLayoutParams);

        ViewGroup.LayoutParams calendarCardViewLayoutParams = calendarCardView.getLayoutParams();
        calendarCardViewLayoutParams.width = calendarBarWidth;
        calendarCardViewLayoutParams.height = calendarBarHeight;
        calendarCardView.setLayoutParams(calendarCardViewLayoutParams);
        // Three quarters of the card height are split into seven row heights, with integer
        // division truncating at each step. With a 504 px card: 504/4=126, times 3 is 378, and
        // 378/7=54 px.
        int calendarItemHeight = ((calendarBarHeight / 4) * 3) / 7;
        calendarView.setCalendarItemHeight(calendarItemHeight);

        ViewGroup.LayoutParams calendarDateLlParams = calendarDateLl.getLayoutParams();
        // The date column is three quarters of the header height plus a 15 dp margin. The floating
        // version below adds 20 dp instead.
        calendarDateLlParams.width = (calendarAppRootHeight / 4) * 3 + Utils.dip2px(mContext, 15);
        calendarDateLl.setLayoutParams(calendarDateLlParams);

        ViewGroup.LayoutParams titleDateLlParams = titleDateLl.getLayoutParams();
        titleDateLlParams.height = calendarAppRootHeight / 4 - Utils.dip2px(mContext, 5);
        titleDateLl.setLayoutParams(titleDateLlParams);

        calendarViewFloat.setCalendarItemHeight(calendarItemHeight);

        ViewGroup.LayoutParams calendarDateLlFloatParams = calendarDateLlFloat.getLayoutParams();
        calendarDateLlFloatParams.width = (calendarAppRootHeight / 4) * 3 + Utils.dip2px(mContext, 20);
        calendarDateLlFloat.setLayoutParams(calendarDateLlFloatParams);

        ViewGroup.LayoutParams titleDateLlFloatParams = titleDateLlFloat.getLayoutParams();
        titleDateLlFloatParams.height = calendarAppRootHeight / 4 - Utils.dip2px(mContext, 5);
        titleDateLlFloat.setLayoutParams(titleDateLlFloatParams);
    }

    /**
     * Looks up the floating calendar views and labels them with the calendar's current month and
     * year. setThemeColor later overwrites these labels with the selected month.
     */
    private void initFloatCalendarView() {
        calendarRootFloat = contentView.findViewById(R.id.calendar_root_float);
        calendarViewFloat = contentView.findViewById(R.id.calendarView_float);
        calendarViewFloat.setOnCalendarSelectListener(this);
        calendarViewFloat.setMonthView(CalenderMonthView.class);
        currentMonthFloatTv = contentView.findViewById(R.id.current_month_float);
        currentYearFloatTv = contentView.findViewById(R.id.current_year_float);
        calendarThemeBgFloatIv = contentView.findViewById(R.id.calendar_theme_bg_float);
        // The presenter formats the month number into display text.
        currentMonthFloatTv.setText(String.valueOf(mPresenter.getMonth(mContext, calendarViewFloat.getCurMonth())));
        currentYearFloatTv.setText(String.valueOf(calendarViewFloat.getCurYear()));
        calendarRootFloat.setOnClickListener(this);
    }

    /**
     * Builds the adapter only once, so repeated calls keep the existing adapter and listeners.
     */
    private void initAdapter() {
        if (null == mAdapter) {
            if (null == calendarSectionEntityList) {
                calendarSectionEntityList = new ArrayList<>();
            }
            calendarSectionEntityList.clear();
            mAdapter = new AdapterMultipleCalendar(calendarSectionEntityList);
            // Span rules: type 1 takes 1 span; types 2 and 4 take 3 spans on tablets and 2 on
            // phones; every other type takes 1.
            mAdapter.setSpanSizeLookup((gridLayoutManager, position) -> {
                // Positions are looked up directly in calendarSectionEntityList, with no header
                // offset applied.
                if (calendarSectionEntityList.get(position).getItemType() == 1) {
                    return Utils.isTabletDevice(mContext) ? 1 : 1;
                } else if (calendarSectionEntityList.get(position).getItemType() == 2 ||
                        calendarSectionEntityList.get(position).getItemType() == 4) {
                    return Utils.isTabletDevice(mContext) ? 3 : 2;
                }
                return 1;
            });
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnItemChildClickListener(this);
        }
    }

    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
    }

    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        if (isClick) {
            EventUtils.recordThinkDataEvent(mContext, "tap_calendar");
        }
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.template_header_detail_rl:
                CalendarMultipleItem calendarItem = (CalendarMultipleItem) adapter.getItem(position);
                if (null == calendarItem) {
                    return;
                }
                ImgInfo imgInfo = calendarItem.imgInfo;
                if (null == imgInfo || null == mContext) {
                    return;
                }
                // isNew is set to 1 and the enter location to "day" before the click state and
                // event are recorded, so both see the updated values.
                imgInfo.setIsNew(1);
                imgInfo.setEnterLocation("day");
                EventUtils.refreshClickState(calendarItem.imgInfo, EventUtils.ClickPosition.TEMPLATE);
                EventUtils.recordThinkDataEvent(mContext, "tap_pic", EventUtils.assembleTemplateProperty(imgInfo));
                startPathActivity(imgInfo, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CalendarMultipleItem calendarItem = (CalendarMultipleItem) adapter.getItem(position);
        if (null == calendarItem || null == calendarItem.imgInfo) {
            return;
        }
        // Unlike the header path, this path does not change isNew.
        if (calendarItem.getItemType() == 3) {
            ImgInfo imgInfo = calendarItem.imgInfo;
            imgInfo.setEnterLocation("day");
            EventUtils.refreshClickState(calendarItem.imgInfo, EventUtils.ClickPosition.TEMPLATE);
            EventUtils.recordThinkDataEvent(mContext, "tap_pic", EventUtils.assembleTemplateProperty(calendarItem.imgInfo));
            startPathActivity(calendarItem.imgInfo, false);
        }
    }

    /**
     * The tap counter is updated in memory and reported before the editor opens. Every caller here
     * passes isRelatedWork as false.
     */
    private void startPathActivity(ImgInfo imgInfo, boolean isRelatedWork) {
        if (null != mUserPropertyBean) {
            mUserPropertyBean.setPic_taped(mUserPropertyBean.getPic_taped() + 1);
            EventUtils.recordThinkDataUserProperty(Utils.getApp(), "pic_taped", mUserPropertyBean.getPic_taped());
        }
        // mContext is cast to TemplateActivity, so the host activity must be one, or this line
        // throws a ClassCastException.
        if (null != mContext) {
            ((TemplateActivity) mContext).hidePurchasePopupWindow();
            Utils.startPathActivityFromPic(mContext, imgInfo, isRelatedWork, "normal");
        }
    }

    /**
     * Loads the theme record for the selected year and month, using the numbers as strings, and
     * derives the colours and animation source from it. stopAnimator is passed down so the loaded
     * animation keeps its current progress instead of restoring the saved one.
     */
    private void setThemeColor(boolean stopAnimator) {
        CalendarThemeBean calendarThemeBean = GreenDaoUtils.queryCalendarTheme("" + selectYear, "" + selectMonth);
        if (null != calendarThemeBean) {
            try {
                // Only the first comma-separated colour is used; for example, "#FF8800,#000000"
                // gives #FF8800. Any parse failure falls back and reports the raw string.
                themeColor = new int[]{Color.parseColor(calendarThemeBean.getThemeColor().split(",")[0]), -657931};
            } catch (Exception e) {
                themeColor = new int[]{-1, -657931};
                CrashReport.postCatchedException(new RuntimeException(calendarThemeBean.getThemeColor()));
            }
            // An empty source in the record falls back to the default asset for that device type.
            if (!"".equals(calendarThemeBean.getBgAnimatorIpadUrl())) {
                bgAnimatorIpadUrl = calendarThemeBean.getBgAnimatorIpadUrl();
            } else {
                bgAnimatorIpadUrl = "default_pad.json";
            }
            if (!"".equals(calendarThemeBean.getBgAnimatorUrl())) {
                bgAnimatorUrl = calendarThemeBean.getBgAnimatorUrl();
            } else {
                bgAnimatorUrl = "default_phone.json";
            }
        } else {
            themeColor = new int[]{-20806, -657931};
            bgAnimatorIpadUrl = "default_pad.json";
            bgAnimatorUrl = "default_phone.json";
        }
        // The move from 0 to 1 happens only for the current month on the main calendar. This later
        // lets startLottie replace a running animation once.
        if (selectMonth == currentMonth && currentYear == selectYear && !isFloatCalendar && 0 == isUpadteAnim) {
            isUpadteAnim = 1;
        }
        // The device type chooses between the tablet source and the phone source.
        if (Utils.isTabletDevice(mContext)) {
            startLottie(bgAnimatorIpadUrl, stopAnimator);
        } else {
            startLottie(bgAnimatorUrl, stopAnimator);
        }
        // These are static setters, so the colours apply to every CalenderMonthView, including
        // both calendars.
        CalenderMonthView.setNoHasSchemeColor(noHasSchemeColor);
        CalenderMonthView.setCurrentDayColors(currentDayColor);
        CalenderMonthView.setHasSchemeTextColor(hasSchemeColor[1]);
        CalenderMonthView.setFutureDayColors(futureDayColor);
        // The presenter loads the scheme dates for the selected month and reports them through
        // setHasSchemeDateColor.
        mPresenter.initCalenderData(hasSchemeColor[0], selectYear, selectMonth);
        toolbarTitleTv.setTextColor(textColor);
        // The floating calendar follows the selected month. The main header always shows today's
        // date with the theme colours.
        if (isFloatCalendar) {
            calendarViewFloat.scrollToCalendar(selectYear, selectMonth, calendarViewFloat.getCurDay(), false);
            calendarThemeBgFloatIv.setColors(themeColor);
            currentMonthFloatTv.setText(String.valueOf(mPresenter.getMonth(mContext, selectMonth)));
            currentYearFloatTv.setText(String.valueOf(selectYear));
            currentMonthFloatTv.setTextColor(textColor);
            currentYearFloatTv.setTextColor(textColor);
        } else {
            calendarView.scrollToCalendar(currentYear, currentMonth, currentDay, false);
            calendarBgIv.setColors(themeColor);
            currentDayTv.setText(String.valueOf(currentDay));
            currentMonthTv.setText(String.valueOf(mPresenter.getMonth(mContext, currentMonth)));
            currentYearTv.setText(String.valueOf(currentYear));
            currentDayTv.setTextColor(textColor);
            currentMonthTv.setTextColor(textColor);
            currentYearTv.setTextColor(textColor);
        }
    }

    @Override
    public void setIsChangingColor(boolean isChanging) {
        isChangingColor = isChanging;
    }

    /**
     * Chooses the toolbar colour for the current state. It uses the default colour before any
     * theme update while expanded; otherwise it uses the selected month's theme, or the default
     * when no record exists.
     */
    private void changeTitleBg() {
        if (isChangingColor) {
            return;
        }
        // The previous array is kept so the presenter can animate from the old colour to the new
        // one.
        int[] tempColor = themeColor;
        // The default colour is used only when no theme update has happened and the bar is not
        // collapsed.
        if (0 == isUpadteAnim && !isToolBarClick) {
            themeColor = defaultThemeColor;
        } else {
            CalendarThemeBean calendarThemeBean = GreenDaoUtils.queryCalendarTheme("" + selectYear, "" + selectMonth);
            if (null != calendarThemeBean) {
                try {
                    themeColor = new int[]{Color.parseColor(calendarThemeBean.getThemeColor().split(",")[0]), -657931};
                } catch (Exception e) {
                    themeColor = new int[]{-1, -657931};
                    CrashReport.postCatchedException(new RuntimeException(calendarThemeBean.getThemeColor()));
                }
            } else {
                themeColor = defaultThemeColor;
            }
        }
        // If the first colour changes, the change is animated and further calls are blocked until
        // the presenter clears isChangingColor. Otherwise the colours are applied at once. Both
        // branches use the same alphas, 0.8 for the toolbar and 0.6 for the fade image.
        if (tempColor[0] != themeColor[0]) {
            isChangingColor = true;
            mPresenter.changeColor(toolbarLL, tempColor[0], themeColor[0]);
            mPresenter.changeColors(calendarFadeOutImg, tempColor, themeColor);
            toolbarLL.setAlpha(0.8f);
            calendarFadeOutImg.setAlpha(0.6f);
        } else {
            toolbarLL.setBackgroundColor(themeColor[0]);
            toolbarLL.setAlpha(0.8f);
            calendarFadeOutImg.setColors(themeColor);
            calendarFadeOutImg.setAlpha(0.6f);
        }
    }

    @Override
    public void setHasSchemeDateColor(Map<String, com.haibin.calendarview.Calendar> schemeMap) {
        if (isFloatCalendar) {
            calendarViewFloat.setSchemeDate(schemeMap);
        } else {
            calendarView.setSchemeDate(schemeMap);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_try_again:
                EventUtils.recordThinkDataEvent(Utils.getApp(), "network_retry", "location", "daily");
                // Local data needs more than one item, the same threshold updateUI uses.
                List<CalendarMultipleItem> dbList = mPresenter.retrieveDbFromLocal();
                if (dbList.size() > 1 && null != mAdapter) {
                    updateUI(dbList);
                } else {
                    errorPageRl.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    calendarLoadPb.setVisibility(View.VISIBLE);
                    mPresenter.getData();
                }
                // falls through: the retry tap is recorded as a calendar tap as well
            case R.id.calendar_bar_rl:
            case R.id.calendar_root_float:
                EventUtils.recordThinkDataEvent(mContext, "tap_calendar");
                break;
            case R.id.calendar_toolbar:
                // isTitleClick blocks repeated taps until the float is dismissed, a scroll
                // happens, or the bar collapses, since all three reset it.
                if (!isTitleClick) {
                    isTitleClick = true;
                    changeCalendar();
                }
                break;
            case R.id.calendar_expand_click_holder_view:
                // The holder view covers the screen while the float is shown, so tapping it
                // dismisses the float.
                showTransOutAnim();
                break;
            default:
                break;
        }
    }

    /**
     * The flag must be set before setThemeColor so colours, labels and the animation go to the
     * floating views. Passing true skips restoring the saved progress once the animation loads.
     */
    private void changeCalendar() {
        isFloatCalendar = true;
        setThemeColor(true);
        showTransInAnim();
    }

    /**
     * When collapsed, the selected month and year are read from the first visible item. Otherwise
     * the selection is reset to today's date. In both cases the toolbar is recoloured.
     */
    private void setTitleMonth() {
        if (isToolBarClick) {
            // findFirstVisibleItemPosition returns a negative value when nothing is shown, so an
            // empty list skips the update.
            int position = gridLayoutManager.findFirstVisibleItemPosition();
            if (position >= 0) {
                if (null != calendarSectionEntityList.get(position)) {
                    // The month and year are stored as strings and parsed as integers.
                    selectMonth = Integer.parseInt(calendarSectionEntityList.get(position).imgInfo.getMonth());
                    selectYear = Integer.parseInt(calendarSectionEntityList.get(position).imgInfo.getYear());
                }
                toolbarTitleTv.setText("" + mPresenter.getMonth(mContext, selectMonth));
                changeTitleBg();
            }
        } else {
            selectMonth = currentMonth;
            selectYear = currentYear;
            changeTitleBg();
        }
    }

    /**
     * While the main animation is playing, its source can be replaced only when isUpadteAnim is 1,
     * which then becomes 2; other requests return early. Remote sources are cached by their last
     * path segment: a URL ending in "/may.json" maps to calendar/may.json under the files
     * directory. The file is loaded directly if it already exists, and downloaded otherwise.
     */
    private void startLottie(String url, boolean stopAnimator) {
        //主日历动画播放中时只允许替换一次资源
        if (!isFloatCalendar && null != calendarLottie && calendarLottie.isAnimating()) {
            if (1 == isUpadteAnim) {
                isUpadteAnim = 2;
            } else {
                return;
            }
        }
        // Asset names and remote URLs are told apart only by whether they contain "http".
        if (url.contains("http")) {
            // When the URL has no '/', lastIndexOf returns -1, so the whole URL is used as the
            // file name.
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            String path = mContext.getFilesDir() + File.separator + "calendar" + File.separator + fileName;
            File file = new File(path);
            if (file.exists()) {
                startLottieFile(fileName, path, stopAnimator);
            } else {
                downloadLottieResource(url, fileName, stopAnimator);
            }
        } else {
            // Asset sources are set synchronously and restored to the saved progress of the
            // matching view.
            if (isFloatCalendar) {
                calendarLottieFloat.setAnimation(url);
                calendarLottieFloat.setProgress(floatMonthAnimProgress);
            } else {
                if (null != calendarLottie) {
                    calendarLottie.setAnimation(url);
                    calendarLottie.setProgress(currentMonthAnimProgress);
                }
            }
        }
    }

    /**
     * The response body is saved on the IO thread, and the saved path is delivered on the main
     * thread.
     */
    private void downloadLottieResource(String resourceUrl, String fileName, boolean stopAnimator) {
        // The whole body is read as a string before it is written, so the file is saved in one
        // write.
        Api.getApiService().downloadFileFromNet(resourceUrl)
                .map(responseBody -> saveToSDCard(fileName, responseBody.string()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // This runs as soon as the subscription starts, before the download
                        // completes, so the default animation and colours show while it is
                        // pending.
                        lottieDownloadDisposables.add(disposable);
                        if (!isFloatCalendar) {
                            calendarFadeOutImg.setColors(defaultThemeColor);
                        }
                        if (Utils.isTabletDevice(mContext)) {
                            startLottie("default_pad.json", stopAnimator);
                        } else {
                            startLottie("default_phone.json", stopAnimator);
                        }
                    }

                    @Override
                    public void onNext(String path) {
                        // isFloatCalendar is checked when the file arrives, not when it was
                        // requested, so the result goes to whichever view is active at that
                        // moment.
                        startLottieFile(fileName, path, stopAnimator);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // For the main calendar, the flag goes back to 0 so a later expansion with
                        // network retries the theme, and the default colours stay.
                        if (!isFloatCalendar) {
                            isUpadteAnim = 0;
                            calendarFadeOutImg.setColors(defaultThemeColor);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Writes the content into a "calendar" folder under the app files directory, creating the
     * folder if needed. The same path is returned whether or not the write succeeded; a failed
     * write deletes the file, so startLottieFile's exists check skips it.
     */
    public String saveToSDCard(String filename, String content) {
        String path = mContext.getFilesDir().getAbsolutePath() + "/calendar";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(path + "/" + filename);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // getBytes uses the platform default charset.
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.closeStream(outputStream);
            file.delete();
        }
        // The returned path matches the one startLottie checks, so the next call for the same URL
        // finds the cached file.
        return path + "/" + filename;
    }

    private void startLottieFile(String fileName, String filePath, boolean stopAnimator) {
        // Images referenced by the animation are resolved relative to the JSON file's folder,
        // using each asset's directory name and file name. A failed decode yields null for that
        // image.
        File file = new File(filePath);
        try {
            if (file.exists()) {
                FileInputStream fileInputStream = new FileInputStream(filePath);
                if (isFloatCalendar) {
                    // A delegate is installed on each view before the composition loads, so the
                    // images resolve from the cache instead of from app assets.
                    calendarLottieFloat.setImageAssetDelegate(lottieImageAsset -> {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        Bitmap bitmap = null;
                        try {
                            bitmap = BitmapFactory.decodeFile(new File(file.getParent(), lottieImageAsset.getDirName() + lottieImageAsset.getFileName()).getPath(), opts);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return bitmap;
                    });
                    // The composition is parsed asynchronously. The stream is closed and the
                    // composition applied only in the success listener.
                    LottieCompositionFactory.fromJsonInputStream(fileInputStream, fileName)
                            .addListener(result -> {
                                Utils.closeStream(fileInputStream);
                                calendarLottieFloat.setComposition(result);
                                // With stopAnimator true the new composition keeps its default
                                // progress instead of the saved one.
                                if (!stopAnimator) {
                                    calendarLottieFloat.setProgress(floatMonthAnimProgress);
                                }
                            });
                } else {
                    calendarLottie.setImageAssetDelegate(lottieImageAsset -> {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        Bitmap bitmap = null;
                        try {
                            bitmap = BitmapFactory.decodeFile(new File(file.getParent(), lottieImageAsset.getDirName() + lottieImageAsset.getFileName()).getPath(), opts);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return bitmap;
                    });
                    LottieCompositionFactory.fromJsonInputStream(fileInputStream, fileName)
                            .addListener(result -> {
                                Utils.closeStream(fileInputStream);
                                calendarLottie.setComposition(result);
                                if (!stopAnimator) {
                                    calendarLottie.setProgress(currentMonthAnimProgress);
                                }
                            });
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * SCROLL_FLAG_SCROLL lets the collapsing layout scroll away with the list, while 0 pins it.
     * Both scrims are cleared so collapsing adds no colour overlay.
     */
    private void isScrollAppBar(boolean need) {
        calendarToolbarLayout.setContentScrimColor(Color.TRANSPARENT);
        calendarToolbarLayout.setStatusBarScrimColor(Color.TRANSPARENT);
        AppBarLayout.LayoutParams toolBarLayoutRt = (AppBarLayout.LayoutParams) calendarToolbarLayout.getLayoutParams();
        if (need) {
            // Only the scroll flag is set, without the exit-until-collapsed flag, so the whole
            // layout can scroll off.
            toolBarLayoutRt.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        } else {
            toolBarLayoutRt.setScrollFlags(0);
        }
        calendarToolbarLayout.setLayoutParams(toolBarLayoutRt);

    }

    /**
     * Finds the first item whose image name matches updateImgId, ignoring case, and refreshes only
     * that row. The loop stops at the first match.
     */
    public void notifyDataCalendar(String updateImgId) {
        if (null != mAdapter) {
            List<CalendarMultipleItem> mAdapterList = mAdapter.getData();
            for (int i = 0; i < mAdapterList.size(); i++) {
                if (null != mAdapterList.get(i).imgInfo && updateImgId.equalsIgnoreCase(mAdapterList.get(i).imgInfo.getName())) {
                    // Adapter positions count header views, so the header count is added to the
                    // list index.
                    mAdapter.notifyItemChanged(i + mAdapter.getHeaderLayoutCount());
                    break;
                }
            }
        }
    }

    /**
     * Reloads every item from the local database, with no size check unlike updateUI, and reloads
     * the scheme dates for the selected month.
     */
    public void notifyDataCalendar() {
        if (null != mAdapter) {
            calendarSectionEntityList.clear();
            calendarSectionEntityList.addAll(mPresenter.retrieveDbFromLocal());
            mAdapter.setNewData(calendarSectionEntityList);
            mAdapter.notifyDataSetChanged();
            mPresenter.initCalenderData(hasSchemeColor[0], selectYear, selectMonth);
        }
        // Reports how many "type_c" calendar templates have progress, even when no adapter exists.
        EventUtils.recordThinkDataUserProperty(mContext, "daily_usage", GreenDaoUtils.queryHasProgressTemplateCalendarList("type_c").size());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopLottie();
        lottieDownloadDisposables.clear();
    }

    private void stopLottie() {
        if (null != calendarLottie) {
            if (calendarLottie.isAnimating()) {
                currentMonthAnimProgress = calendarLottie.getProgress();
                calendarLottie.pauseAnimation();
            }
        }
        if (null != calendarLottieFloat) {
            if (calendarLottieFloat.isAnimating()) {
                floatMonthAnimProgress = calendarLottieFloat.getProgress();
                calendarLottieFloat.pauseAnimation();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != calendarLottie) {
            if (calendarLottie.isAnimating()) {
                currentMonthAnimProgress = calendarLottie.getProgress();
                calendarLottie.pauseAnimation();
            }
        }
        if (calendarLottieFloat.isAnimating()) {
            floatMonthAnimProgress = calendarLottieFloat.getProgress();
            calendarLottieFloat.pauseAnimation();
        }
    }

    //浮层显示动画
    private void showTransInAnim() {
        // Does nothing before the views exist or while either slide is running, so the in and out
        // animations never overlap.
        if (null == calendarRootFloat) {
            return;
        }
        if (isAnimatingIn || isAnimatingOut) {
            return;
        }
        stopLottie();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(mCalendarExpandClickHolderView, "alpha", 0f, 1f);
        alpha.setDuration(500L);
        alpha.start();

        isAnimatingIn = true;

        // The float slides down from one toolbar height short of its full height. If it has not
        // been measured yet, because it is still GONE, the app bar height is used instead. For
        // example, a 600 px float with a 150 px toolbar animates translationY from -450 to 0.
        float toolbarHeight = toolbar.getMeasuredHeight();
        float scrollTo = (calendarRootFloat.getMeasuredHeight() - toolbarHeight);
        // A measured height of 0 means the float has not been laid out yet.
        if (calendarRootFloat.getMeasuredHeight() == 0) {
            scrollTo = (appBarLayout.getMeasuredHeight() - toolbarHeight);
        }
        // Keeps the float above the screen during the 200 ms start delay, before the animator
        // takes over translationY.
        calendarRootFloat.setY(-appBarLayout.getMeasuredHeight());

        //设置布局可见
        calendarRootFloat.setVisibility(View.VISIBLE);
        mCalendarExpandClickHolderView.setVisibility(View.VISIBLE);

        // 浮层下移显示
        PropertyValuesHolder translationYYValuesHolder = PropertyValuesHolder.ofFloat("translationY", -scrollTo, (float) 0);
        // Forces alpha back to 1 because the out animation leaves the float with alpha 0.
        PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 1f);
        ObjectAnimator trans = ObjectAnimator.ofPropertyValuesHolder(calendarRootFloat, translationYYValuesHolder, alphaValuesHolder);
        trans.setDuration(500);
        trans.setStartDelay(200);
        trans.start();

        // Clearing isAnimatingIn at the end allows the next slide. The float animation is restored
        // to its saved progress only if it is not already running.
        trans.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                isAnimatingIn = false;
                if (!calendarLottieFloat.isAnimating()) {
                    calendarLottieFloat.setProgress(floatMonthAnimProgress);
                }
            }
        });

        //日历淡入
        PropertyValuesHolder alphaValuesHolderCalendar = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        // The floating calendar fades in over 600 ms, while the title fades out over 200 ms.
        ObjectAnimator calendarAnimatorIn = ObjectAnimator.ofPropertyValuesHolder(calendarViewFloat, alphaValuesHolderCalendar);
        calendarAnimatorIn.setStartDelay(200);
        calendarAnimatorIn.setDuration(600);
        calendarAnimatorIn.start();

        //Title淡出
        PropertyValuesHolder holder_toolbar = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        // Hides the toolbar title behind the float.
        ObjectAnimator objAnim_toolbar = ObjectAnimator.ofPropertyValuesHolder(toolbarTitleTv, holder_toolbar);
        objAnim_toolbar.setDuration(200);
        objAnim_toolbar.start();
    }


    //浮层隐藏动画
    private void showTransOutAnim() {
        // Uses the same guards as showTransInAnim. It also hides the holder view at once, so taps
        // pass through during the slide.
        if (null == calendarRootFloat) {
            return;
        }
        if (isAnimatingOut || isAnimatingIn) {
            return;
        }
        stopLottie();
        mCalendarExpandClickHolderView.setVisibility(View.GONE);
        float toolbarHeight = toolbar.getMeasuredHeight();
        //浮层移动高度
        float scrollTo = (calendarRootFloat.getMeasuredHeight() - toolbarHeight);
        // The fallback distance subtracts an extra 70 dp, unlike the slide-in fallback.
        if (calendarRootFloat.getMeasuredHeight() == 0) {
            scrollTo = (appBarLayout.getMeasuredHeight() -
                    Utils.dip2px(mContext, 70) - toolbarHeight);
        }
        // isTitleClick is cleared here so the toolbar can open the float again.
        isAnimatingOut = true;
        isTitleClick = false;
        //浮层
        PropertyValuesHolder translationYValuesHolder = PropertyValuesHolder.ofFloat("translationY", 0f, -scrollTo);
        PropertyValuesHolder alphaInValuesHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder alphaOutValuesHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator transOut = ObjectAnimator.ofPropertyValuesHolder(calendarRootFloat, translationYValuesHolder);
        transOut.setDuration(500);
        transOut.start();

        //ToolBar Title淡入
        ObjectAnimator objAnimIn_toolbar = ObjectAnimator.ofPropertyValuesHolder(toolbarTitleTv, alphaInValuesHolder);
        objAnimIn_toolbar.setDuration(200);
        objAnimIn_toolbar.setStartDelay(300);
        objAnimIn_toolbar.start();

        //日历淡出
        ObjectAnimator alphaOut = ObjectAnimator.ofPropertyValuesHolder(calendarRootFloat, alphaOutValuesHolder);
        // The fade starts at 300 ms and lasts 200 ms, so it ends with the 500 ms slide, and its
        // end listener runs after both finish.
        alphaOut.setDuration(200);
        alphaOut.setStartDelay(300);
        alphaOut.start();

        // Hides the float, clears the holder view and clears isAnimatingOut only when the fade
        // ends, so the guards block new slides until then.
        alphaOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                //恢复不可见
                calendarRootFloat.setVisibility(View.GONE);
                mCalendarExpandClickHolderView.setVisibility(View.GONE);
                isAnimatingOut = false;
            }
        });
    }
}
