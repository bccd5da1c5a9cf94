/*
 * Shows story covers in a list with a banner header, loading through StoryViewModel and offering
 * an error view with retry. LazyLoadFragment calls initView before initData, which needs the views
 * and retry button found there. initView also registers the fragment on the default EventBus, and
 * onDestroyView unregisters it. initData wires the adapter and observes storyCover, so every load,
 * whether first, retry or refreshData, ends in onStoriesLoaded. Story completion events update
 * role items inside the adapter's data and redraw only the affected row.
 */
package app.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.StoryActivity;
import com.obtetro.coloringbynumber.adapter.AdapterStoryCover;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.StoryBannerRefreshBean;
import com.obtetro.coloringbynumber.jsonBean.RoleItemsBean;
import com.obtetro.coloringbynumber.jsonBean.StoryCover;
import com.obtetro.coloringbynumber.view.StoryBanner;

import app.prefs.AppUtils;
import app.prefs.LogUtils;

import viewmodel.StoryViewModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoryFragment extends LazyLoadFragment implements BaseQuickAdapter.OnItemClickListener {

    private StoryBanner banner;
    private RecyclerView recyclerView;
    private AdapterStoryCover adapter;
    private StoryViewModel viewModel;

    private View loadingView;
    private View errorView;
    private View retryButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_story;
    }

    public static StoryFragment newStoryFragment() {
        return new StoryFragment();
    }

    @Override
    public void initData() {
        adapter = new AdapterStoryCover();
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(null, LinearLayoutManager.VERTICAL, false));

        // Scoped to this fragment and observed with its lifecycle, so results reach
        // onStoriesLoaded only while the fragment is active.
        viewModel = ViewModelProviders.of(this).get(StoryViewModel.class);
        viewModel.storyCover.observe(this, this::onStoriesLoaded);

        retryButton.setOnClickListener(this::onRetryClick);

        loadStories();
    }

    private void onRetryClick(View v) {
        loadStories();
    }

    @Override
    public void initView() {
        EventBus.getDefault().register(this);

        recyclerView = rootView.findViewById(R.id.list_story);
        loadingView = rootView.findViewById(R.id.loading_view);
        errorView = rootView.findViewById(R.id.error_view);
        retryButton = rootView.findViewById(R.id.btn_try_again);
    }

    @Override
    public void releaseResources() {
        AppUtils.releaseRecyclerView(recyclerView);
    }

    /**
     * The result is not returned here; it arrives through the storyCover observer set up in
     * initData.
     */
    private void loadStories() {
        showLoading();
        viewModel.loadStoryCover();
    }

    private void onStoriesLoaded(StoryCover cover) {
        // A null cover is treated as a failed load and shows the error view.
        if (cover == null) {
            showErrorView();
        } else {
            showContent();
            addBannerHeader(cover);
        }
    }

    /**
     * Builds a new header on each load; calling removeAllHeaderView before addHeaderView keeps
     * exactly one header after retries or refreshData. A missing context returns before the list
     * data is set.
     */
    private void addBannerHeader(StoryCover list) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        View headerView = LayoutInflater.from(context).inflate(R.layout.header_cover_story, null, false);
        banner = headerView.findViewById(R.id.iv_header_story_banner);
        if (list.getBanners() != null && list.getBanners().size() > 0) {
            // Screen width minus 12dp margins on both sides
            int realBannerWidth = AppUtils.getScreenWidth(AppUtils.getAppContext()) - AppUtils.dp2px(AppUtils.getAppContext(), 12.0f) * 2;
            // Height keeps a 4.67 width-to-height ratio. If the margins come to 72 px on a 1080 px
            // screen, the width is 1008 and the height is 1008 / 4.67 ≈ 215.8, truncated to 215.
            banner.getLayoutParams().height = (int) (realBannerWidth / 4.67f);
            banner.getLayoutParams().width = realBannerWidth;
            banner.setStoryCover(list);
            banner.startPlay();
        } else {
            // With no banners the header is still added, but its banner is hidden.
            banner.setVisibility(View.GONE);
        }
        adapter.removeAllHeaderView();
        adapter.addHeaderView(headerView);
        adapter.setNewData(list.getStory());
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showErrorView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    public void onConfigChanged() {
        if (adapter != null) {
            adapter.refreshDimens();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A non-null adapter means initData has run, so viewModel and the views used by loadStories
     * exist.
     */
    public void refreshData() {
        if (adapter != null) {
            loadStories();
        }
    }

    /**
     * Replaces the base behaviour of calling releaseResources with scrolling the list to the top.
     */
    public void onTabReselected() {
        AppUtils.scrollToTop(recyclerView);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        StoryCover.StoryBean story = (StoryCover.StoryBean) adapter.getItem(position);
        if (appContext == null || story == null) {
            return;
        }

        StoryActivity.launch(appContext, story.getContent_url());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> event) {
        // Only code 1021 events are handled, and only after initData has created the adapter.
        if (event == null || event.getCode() != 1021 || adapter == null) {
            return;
        }
        Object data = event.getData();
        if (data instanceof StoryBannerRefreshBean) {
            String themeId = ((StoryBannerRefreshBean) data).themeId;
            String roleItemName = ((StoryBannerRefreshBean) data).roleItemName;
            if (TextUtils.isEmpty(themeId) || TextUtils.isEmpty(roleItemName)) {
                return;
            }
            List<StoryCover.StoryBean> stories = adapter.getData();
            for (int i = 0; i < stories.size(); i++) {
                // Ids and names match ignoring case; only the first matching story and the first
                // matching role item are updated.
                if (themeId.equalsIgnoreCase(stories.get(i).getId())) {
                    for (RoleItemsBean roleItemsBean : stories.get(i).getRoleItems()) {
                        if (roleItemName.equalsIgnoreCase(roleItemsBean.getName())) {
                            roleItemsBean.setIsPicFinish(true);
                            break;
                        }
                    }
                    // Adapter positions count header views first: with one header, story index 2
                    // is redrawn at position 3.
                    adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + i);
                    LogUtils.log("ZRT==storyBanner", i);
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        // On the first resume dataLoaded is still false, so the banner is left to the load that
        // super.onResume starts; later resumes restart a visible banner.
        if (dataLoaded && banner != null && banner.getVisibility() == View.VISIBLE) {
            banner.startPlay();
        }
        super.onResume();
    }
}
