package library;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.activity.BaseActivity;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.adapter.AdapterTemplateDetail;
import com.obtetro.coloringbynumber.constant.SaleConstant;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.fragment.templateMainFragment.TemplateMainFragment;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.util.ArrayList;
import java.util.List;

import ads.AdManager;
import app.fragment.LazyLoadFragment;
import app.prefs.AdTestPrefs;
import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.ChannelUtils;
import app.prefs.GameConfigSpf;
import app.prefs.LogUtils;
import app.startup.TemplateLayout;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * One tab of the home library: a grid of the templates of one category, ten at a time from the
 * database, with more loaded at the end of the list. Category "-1" is "All", which also carries
 * the best-of-week entry. A free picture opens the editor; a reward picture goes through the home
 * fragment's reward popup or reward video.
 */
public class ItemFactory extends LazyLoadFragment implements BaseQuickAdapter.OnItemClickListener {

    private static final int PAGE_SIZE = 10;

    /**
     * Id of the best-of-week entry put first in "All".
     */
    private static final long BEST_WEEK_ID = 20910621L;

    public Context mContext;
    public View contentView;
    public RecyclerView mRecycler;
    public AdapterTemplateDetail mAdapter;

    private View loadingView;
    private View errorView;
    private View completeView;
    private String typeId;
    private String keyword = "";
    /**
     * Rows read from the database so far; with a keyword the list shows fewer.
     */
    private int loadedCount;
    private Disposable loadTask;

    public static ItemFactory create(String typeId) {
        Bundle args = new Bundle();
        args.putString("typeId", typeId);
        ItemFactory fragment = new ItemFactory();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_template;
    }

    @Override
    public void onPreLoad() {
        mContext = appContext;
        contentView = rootView;
    }

    @Override
    public void initView() {
        mRecycler = contentView.findViewById(R.id.template_recycler);
        loadingView = contentView.findViewById(R.id.loading_view);
        errorView = contentView.findViewById(R.id.error_view);
        completeView = contentView.findViewById(R.id.ll_complete_view);
        contentView.findViewById(R.id.btn_try_again).setOnClickListener(v -> initListener());
    }

    @Override
    public void initData() {
        typeId = requireArguments().getString("typeId");
        mAdapter = new AdapterTemplateDetail(null, ChannelUtils.isChannelRestricted(mContext));
        mAdapter.setOnItemClickListener(this);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setLayoutManager(createLayoutManager());
        mAdapter.setOnLoadMoreListener(() -> loadPage(loadedCount), mRecycler);
        initListener();
    }

    /**
     * Loads the first page again.
     */
    public void initListener() {
        loadPage(0);
    }

    /**
     * Reloads the list, as after new templates arrived or a purchase changed what is locked.
     */
    public void refreshData() {
        if (mAdapter != null) {
            initListener();
        }
    }

    /**
     * Shows only the loaded templates whose name contains the keyword; an empty keyword shows all.
     */
    public void filter(String keyword) {
        this.keyword = keyword == null ? "" : keyword;
        refreshData();
    }

    /**
     * Lays the grid out again for the current column count, as after a configuration change.
     */
    public void notifyLayoutChanged() {
        if (mRecycler != null && mAdapter != null) {
            mRecycler.setLayoutManager(createLayoutManager());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void releaseResources() {
        AppUtils.scrollToTop(mRecycler);
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.dispose();
        }
        super.onDestroy();
    }

    private GridLayoutManager createLayoutManager() {
        int spanCount = Math.max(1, TemplateLayout.spanCount);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The load-more row spans the whole width; every picture takes one column.
                return position == mAdapter.getLoadMoreViewPosition() ? spanCount : 1;
            }
        });
        return layoutManager;
    }

    /**
     * Offset 0 replaces the list, any other offset appends to it. A first page shows the loading
     * view while it runs and the error view when the query fails.
     */
    private void loadPage(int offset) {
        if (loadTask != null && offset == 0) {
            loadTask.dispose();
        }
        boolean isAll = "-1".equals(typeId);
        boolean hideFinished = GameConfigSpf.getHideFinishPic();
        if (offset == 0) {
            setVisible(errorView, false);
            setVisible(loadingView, true);
        }
        loadTask = Observable.fromCallable(() -> new ArrayList<>(
                        GreenDaoUtils.queryServerImg(offset, PAGE_SIZE, typeId, isAll, hideFinished)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onPageLoaded(offset, list, isAll, hideFinished), e -> {
                    LogUtils.log("ItemFactory", e.getMessage());
                    setVisible(loadingView, false);
                    if (offset == 0) {
                        setVisible(errorView, true);
                    } else if (mAdapter != null) {
                        mAdapter.loadMoreEnd();
                    }
                });
    }

    private List<ImgInfo> filtered(List<ImgInfo> list) {
        if (TextUtils.isEmpty(keyword)) {
            return list;
        }
        List<ImgInfo> result = new ArrayList<>();
        for (ImgInfo info : list) {
            if (info.getName() != null && info.getName().contains(keyword)) {
                result.add(info);
            }
        }
        return result;
    }

    private void onPageLoaded(int offset, List<ImgInfo> rows, boolean isAll, boolean hideFinished) {
        if (mAdapter == null) {
            return;
        }
        setVisible(loadingView, false);
        loadedCount = offset + rows.size();
        List<ImgInfo> list = filtered(rows);
        if (offset > 0) {
            if (rows.isEmpty()) {
                mAdapter.loadMoreEnd();
            } else {
                mAdapter.addData(list);
                mAdapter.loadMoreComplete();
            }
            return;
        }
        if (isAll) {
            addBestWeekEntry(list);
        }
        mAdapter.setNewData(list);
        // With finished pictures hidden, an empty category has all been painted.
        setVisible(completeView, rows.isEmpty() && hideFinished);
    }

    private void addBestWeekEntry(List<ImgInfo> list) {
        if (!AppPreferences.getBestWeekItem() || list.isEmpty()) {
            return;
        }
        ImgInfo entry = new ImgInfo();
        entry.setName("bestWeek");
        entry.setId(BEST_WEEK_ID);
        entry.setThumbnailUrl(AppPreferences.getBestWeekItemImg());
        list.add(0, entry);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ImgInfo item = (ImgInfo) adapter.getItem(position);
        if (item == null || mContext == null || AppUtils.isFastClick()) {
            return;
        }
        if ("bestWeek".equals(item.getName())) {
            BestWeekActivity.start(mContext, "category");
            return;
        }
        item.setEnterLocation("home");
        EventUtils.logEvent(mContext, "tap_pic", EventUtils.getPicParams(item));
        UserPropertyBean userProperty = GreenDaoUtils.queryUserPropertyBean();
        if (userProperty != null) {
            userProperty.setPic_taped(userProperty.getPic_taped() + 1);
            EventUtils.setUserProperty(mContext, "pic_taped", userProperty.getPic_taped());
        }
        boolean locked = item.getSaleType() == SaleConstant.SALE_SUBSCRIPTION
                || item.getSaleType() == SaleConstant.SALE_REWARD;
        // Restricted channels and users who bought no-ads get every picture; an unlocked one
        // stays open.
        if (!locked || item.getIsSubscriptionUsed() == 1
                || ChannelUtils.isChannelRestricted(mContext)
                || AppPreferences.getSpecialUser(mContext)) {
            openTemplate(item);
            return;
        }
        Fragment parent = getParentFragment();
        if (!(parent instanceof TemplateMainFragment)) {
            return;
        }
        TemplateMainFragment mainFragment = (TemplateMainFragment) parent;
        // In the popup test, the reward video plays straight away once the popup has shown today
        // and a video is ready; otherwise the popup comes first.
        if (AdTestPrefs.isRewardPicTestTrigger(mContext)
                && AdTestPrefs.isRewardPicPopDailyFirstShow(mContext)
                && getActivity() != null
                && AdManager.isRewardVideoReady(getActivity())) {
            mainFragment.onRewardVideoRequested(item);
        } else {
            AdTestPrefs.setRewardPicPopDailyFirstShow(mContext, true);
            mainFragment.showRewardForTemplate(item);
        }
    }

    private void openTemplate(ImgInfo item) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).dismissPurchasePopup();
        }
        AppUtils.openTemplate(mContext, item, false, "normal");
    }
}
