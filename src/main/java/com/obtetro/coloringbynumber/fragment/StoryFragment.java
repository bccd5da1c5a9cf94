/*
 * Shows a list of story covers with a banner header. The data comes from the VMStoryCover
 * LiveData, and the screen switches between loading, error and content states. Because
 * BaseFragment defers setup by default, initView and initData run on the first onResume. initData
 * builds the adapter, observes the ViewModel and starts the first load. Retry and reloadData go
 * back through initialiseData. An EventBus subscription, registered in initView and unregistered
 * in onDestroyView, marks a story role's picture as finished when a code 1021 event arrives, and
 * redraws that row.
 */
package com.obtetro.coloringbynumber.fragment;

import android.annotation.SuppressLint;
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
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.view.StoryBanner;
import com.obtetro.coloringbynumber.viewmodel.VMStoryCover;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoryFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener  {
    public View mProcessView;
    public View mErrorView;
    public View mReTryView;
    public RecyclerView mStoryListView;
    public AdapterStoryCover mAdapterStoryCover;
    public VMStoryCover mVMStoryCover;
    public StoryBanner mBannerView;


    public static StoryFragment newInstance() {
        return new StoryFragment();
    }

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_story;
    }

    @Override
    public void initView() {
        // Registering here lets onMessageEvent receive events on the main thread from this point
        // on.
        EventBus.getDefault().register(this);
        mStoryListView = contentView.findViewById(R.id.list_story);
        mProcessView = contentView.findViewById(R.id.loading_view);
        mErrorView = contentView.findViewById(R.id.error_view);
        mReTryView = contentView.findViewById(R.id.btn_try_again);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void initData() {
        mAdapterStoryCover = new AdapterStoryCover();
        mAdapterStoryCover.setOnItemClickListener(this);
        mStoryListView.setAdapter(mAdapterStoryCover);
        mStoryListView.setLayoutManager(new LinearLayoutManager(null, RecyclerView.VERTICAL,false));

        // The ViewModel is scoped to this fragment. Every load result arrives through the observer
        // below, never as a return value.
        mVMStoryCover = ViewModelProviders.of(this).get(VMStoryCover.class);
        // A null cover from the ViewModel means the load failed and shows the retry view. A
        // non-null cover shows the content and rebuilds the list.
        mVMStoryCover.mStoryCoverLiveData.observe(this,(storyCover)->{
            if(storyCover == null){
                showErrorView();
            }else {
                showSuccessView();
                resolveData(storyCover);
            }
        });

        mReTryView.setOnClickListener((v)->{
            initialiseData();
        });
        initialiseData();
    }

    /**
     * Shows the loading view and asks the ViewModel to load. The observer above ends the loading
     * state.
     */
    private void initialiseData(){
        showProcessView();
        mVMStoryCover.initData();
    }


    /**
     * A new header view is inflated on each load. Any earlier header is removed first, so repeated
     * loads keep exactly one header.
     */
    private void resolveData(StoryCover storyCover){
        Context context = getContext();
        if(context == null){
            return;
        }

        @SuppressLint("InflateParams")
        View headView = LayoutInflater.from(context).inflate(R.layout.header_cover_story,null,false);
        mBannerView = headView.findViewById(R.id.iv_header_story_banner);
        if (storyCover.getBanners()!=null && storyCover.getBanners().size()>0) {
            // The banner spans the device width minus 12dp on each side, at a 4.67:1 ratio. For
            // example, a 1080 px screen at density 3 gives 1080 − 72 = 1008 px wide and 1008 /
            // 4.67 ≈ 215 px high after truncation.
            int width = Utils.getDeviceWidth(Utils.getApp()) - 2 * Utils.dip2px(Utils.getApp(),12);
            int height = (int) (width / (4.67f));
            mBannerView.getLayoutParams().height = height;
            mBannerView.getLayoutParams().width = width;

            mBannerView.bindData(storyCover);
            mBannerView.loadImg();
        }else {
            // With no banners in the data, the header stays in the list but its banner is hidden.
            mBannerView.setVisibility(View.GONE);
        }
        mAdapterStoryCover.removeAllHeaderView();
        mAdapterStoryCover.addHeaderView(headView);
        // This replaces the adapter's whole list with the stories from this cover.
        mAdapterStoryCover.setNewData(storyCover.getStory());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        StoryCover.StoryBean item = (StoryCover.StoryBean) adapter.getItem(position);
        // A click is ignored until the fragment is attached and the position maps to a story.
        if(mContext != null && item != null) {
            StoryActivity.launch(mContext, item.getContent_url());
        }
    }


    private void showProcessView(){
        mProcessView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    private void showSuccessView(){
        mProcessView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    private void showErrorView(){
        mProcessView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * This does nothing until initData has created the adapter and the ViewModel.
     */
    public void reloadData(){
        if(mAdapterStoryCover != null) {
            initialiseData();
        }
    }

    @Override
    public void onResume() {
        // This runs before super.onResume, so it is skipped on the first resume, when the lazy
        // setup in BaseFragment has not run yet. On later resumes a visible banner reloads its
        // image.
        if(isInit && mBannerView != null && mBannerView.getVisibility() == View.VISIBLE){
            mBannerView.loadImg();
        }
        super.onResume();
    }

    @Override
    public void scrollToTop() {
        Utils.scrollToTop(mStoryListView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> event) {
        if (event == null) {
            return;
        }
        // Only code 1021 events are handled, and only after the adapter exists.
        if (event.getCode() == 1021 && mAdapterStoryCover != null) {
            Object eventData = event.getData();
            if (eventData instanceof StoryBannerRefreshBean) {
                StoryBannerRefreshBean storyBannerRefreshBean = ((StoryBannerRefreshBean) eventData);
                String bannerThemeId = storyBannerRefreshBean.themeId;
                String bannerRoleName = storyBannerRefreshBean.roleItemName;

                // Both the theme id and the role name are needed to find the role to update.
                if (TextUtils.isEmpty(bannerThemeId) || TextUtils.isEmpty(bannerRoleName)) {
                    return;
                }

                List<StoryCover.StoryBean> data = mAdapterStoryCover.getData();
                for (int i = 0; i < data.size(); i++) {
                    // The theme id and role name are matched ignoring case. Only the first
                    // matching story and the first matching role within it are updated.
                    if (bannerThemeId.equalsIgnoreCase(data.get(i).getId())) {
                        List<RoleItemsBean> roleItems = data.get(i).getRoleItems();
                        for (RoleItemsBean roleItemsBean : roleItems) {
                            if (bannerRoleName.equalsIgnoreCase(roleItemsBean.getName())) {
                                roleItemsBean.setIsPicFinish(true);
                                break;
                            }
                        }
                        //notifyItemChanged
                        mAdapterStoryCover.notifyItemChanged(i + mAdapterStoryCover.getHeaderLayoutCount());
                        LogUtils.Loge("CJY==storyBanner", i);
                        break;
                    }
                }
            }
        }
    }
}
