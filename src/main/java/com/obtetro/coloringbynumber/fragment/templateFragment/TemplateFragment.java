/*
 * Shows one category of coloring pictures as a paged grid and acts as the view that the presenter
 * drives. The presenter loads each page from the local database and calls back here to switch the
 * loading, error and "all complete" panels. initView must run before initData, because initData
 * attaches the adapter and the layout manager to the recycler that initView looks up. The first
 * page is requested with offset 0. Reaching the end of the list asks for the next page, using the
 * number of rows already held as the offset. Tapping a picture either opens the painting screen at
 * once or, for a locked subscription or reward picture, hands it to the parent
 * TemplateMainFragment to offer a reward.
 */
package com.obtetro.coloringbynumber.fragment.templateFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.KKMediation.AdsManagerOm;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.adapter.AdapterTemplateDetail;
import com.obtetro.coloringbynumber.base.BaseMVPFragment;
import com.obtetro.coloringbynumber.constant.SaleConstant;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.fragment.templateMainFragment.TemplateMainFragment;
import com.obtetro.coloringbynumber.tools.AdTestSPFUtils;
import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TemplateFragment extends BaseMVPFragment<TemplateFragmentPresenter> implements TemplateFragmentContract.View, BaseQuickAdapter.OnItemClickListener {

    /**
     * Created only once, by the first initData, and reused after that; the public methods below do
     * nothing while it is still null.
     */
    public AdapterTemplateDetail mAdapter;

    public RecyclerView mRecycler;
    public ConstraintLayout mLoadDataPb;
    public ConstraintLayout mErrorView;
    public LinearLayout mCompleteView;
    public String category;//分类类型
    public boolean isUpdateCategory;//分类为"-1"时为真，此时插入本周最佳入口项

    public boolean hideFinishPic;//是否隐藏已完成图片

    /**
     * Loaded from the database on each initData; its tap counter goes up by one on every tap of an
     * ordinary picture.
     */
    public UserPropertyBean mUserPropertyBean;

    /**
     * The category is stored in the fragment arguments, which Android keeps when it recreates the
     * fragment; initData reads it back from there.
     */
    public static TemplateFragment newInstance(String category) {
        Bundle args = new Bundle();

        args.putString("category", category);

        TemplateFragment fragment = new TemplateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_template;
    }

    @Override
    public void initView() {
        mRecycler = contentView.findViewById(R.id.template_recycler);
        mLoadDataPb = contentView.findViewById(R.id.loading_view);
        mErrorView = contentView.findViewById(R.id.error_view);
        mCompleteView = contentView.findViewById(R.id.ll_complete_view);
        Button btnTryAgain = contentView.findViewById(R.id.btn_try_again);
        // Retry runs the whole of initData again, so it re-reads the arguments and the hide
        // setting and reloads page one; the adapter already exists and is not rebuilt.
        btnTryAgain.setOnClickListener(view -> {
            initData();
        });
    }

    @Override
    public void initData() {
        // Without arguments there is no category, and the store-review check needs a context; if
        // either is missing, nothing loads and no panel changes.
        if (getArguments() != null && mContext != null) {

            boolean isCheckStoreReview = AdUtils.checkIsStoreReview(mContext);

            mUserPropertyBean = GreenDaoUtils.queryUserPropertyBean();

            //获取getArguments传递VALUES值
            Bundle mBundle = getArguments();
            category = mBundle.getString("category");
            // The flag is only ever set to true here and is never cleared, so any instance that
            // once saw "-1" keeps inserting the entry item.
            if ("-1".equalsIgnoreCase(category)) {
                isUpdateCategory = true;
            }

            //是否隐藏已完成图片
            hideFinishPic = GameConfig.getHideFinishPic();

            // Setup runs once, so the click and load-more listeners are registered a single time;
            // later calls only reload the data.
            if (mAdapter == null) {
                mAdapter = new AdapterTemplateDetail(null, isCheckStoreReview);
                mAdapter.setOnItemClickListener(this);
                mRecycler.setAdapter(mAdapter);
                GridLayoutManager templateLayoutManager = new GridLayoutManager(mContext, TemplateConfig.templateSpanCount);
                templateLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (position == mAdapter.getLoadMoreViewPosition()) {
                            // load more view spans two columns
                            return 2;
                        }
                        return 1;
                    }
                });
                mRecycler.setLayoutManager(templateLayoutManager);

                // The offset is the current row count; for example, after a first page of 20 rows
                // the next query starts at offset 20. The listener reads the hideFinishPic field
                // at call time, so it uses the value stored by the latest initData.
                mAdapter.setOnLoadMoreListener(() -> {
                    if (mPresenter != null) {
                        mPresenter.getLocalData(mAdapter.getData().size(), category, isUpdateCategory, hideFinishPic);
                    }
                }, mRecycler);
            }

            if (mPresenter != null) {
                // Offset 0 tells the presenter this is a fresh first page: it shows progress, and
                // the rows returned replace the old rows instead of being added after them.
                mPresenter.getLocalData(0, category, isUpdateCategory, hideFinishPic);
            }

        }
    }

    /**
     * 按名称刷新图片项（隐藏已完成图片时，移除已完成项）
     *
     * @param ImgInfoName 图片名称
     */
    public void notifyDataByName(String ImgInfoName) {
        if (mAdapter == null) return;

        List<ImgInfo> mAdapterData = mAdapter.getData();

        // Case-insensitive linear search by name; the break means only the first match is updated.
        for (int i = 0; i < mAdapterData.size(); i++) {
            ImgInfo item = mAdapterData.get(i);
            if (item != null && item.getName().equalsIgnoreCase(ImgInfoName)) {
                boolean isHideFinishPicTem = GameConfig.getHideFinishPic();
                // Adapter positions count the header rows but the data list does not; for example,
                // with one header, data index 3 is adapter position 4.
                int itemPosition = i + mAdapter.getHeaderLayoutCount();//加上header数量

                LogUtils.Loge("CJY==pathView", itemPosition + "==" + item.getSignature());
                // The hide setting is read fresh here rather than taken from the cached field.
                // When it is on and the item's painted state is 2, the row is removed from both
                // the adapter and the list; otherwise the row is only redrawn.
                if (isHideFinishPicTem && item.getIsPainted() == 2) {
                    mAdapter.notifyItemRemoved(itemPosition);
                    mAdapter.notifyItemRangeChanged(itemPosition, 1);
                    mAdapterData.remove(i);//移除数据
                } else {
                    mAdapter.notifyItemChanged(itemPosition);
                }
                break;
            }
        }

        // This also runs when nothing matched, so an already-empty list shows the complete panel
        // as well.
        if (mAdapter.getData().size() == 0) {
            //变为空时刻的处理
            showCompleteView();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int postion) {
        // The position is an index into the adapter data, not into the whole list.
        ImgInfo item = (ImgInfo) adapter.getItem(postion);
        if (item == null || mContext == null) return;

        // The entry item made by insertBestWeekItem is recognised by its name and opens the weekly
        // screen instead of the painting screen.
        if ("bestWeek".equals(item.getName())) {
            BestWeekActivity.start(mContext, "category");
            return;
        }

        // Tracking and the tap counter come before any gating, so they run for every picture tap,
        // including locked pictures that end in a reward offer.
        item.setEnterLocation("home");
        EventUtils.refreshClickState(item, EventUtils.ClickPosition.TEMPLATE);

        // 添加think data统计
        EventUtils.recordThinkDataEvent(mContext, "tap_pic", EventUtils.assembleTemplateProperty(item));

        if ( mUserPropertyBean != null ) {
            mUserPropertyBean.setPic_taped(mUserPropertyBean.getPic_taped() + 1);
            EventUtils.recordThinkDataUserProperty(mContext, "pic_taped", mUserPropertyBean.getPic_taped());
        }

        // When the app check holds and its matching ad check returns false, the picture opens at
        // once and the VIP and sale checks are skipped; the next block applies the same rule to
        // the other check.
        if ( AdUtils.checkAppFor22092215(mContext) && !AdUtils.show22092215Ad(mContext) ) {
            startPathActivity(item, false);
            return;
        }

        if (AdUtils.checkAppFor082101230509(mContext) && !AdUtils.show082101230509Ad(mContext)) {
            startPathActivity(item, false);
            return;
        }


        // VIP users open every picture directly.
        if (SPFUtils.getIsVIPUser(mContext)) {
            startPathActivity(item, false);
            return;
        }


        // Only subscription and reward pictures are gated; any other sale type opens directly, and
        // so does a gated picture already marked as used.
        if (item.getSaleType() != SaleConstant.SALE_SUBSCRIPTION
                && item.getSaleType() != SaleConstant.SALE_REWARD) {
            startPathActivity(item, false);
        } else {
            if (item.getIsSubscriptionUsed() == 1) {
                startPathActivity(item, false);
                return;
            }

            // With no parent fragment the tap does nothing; the casts assume the parent is a
            // TemplateMainFragment.
            if (getParentFragment() != null) {
                // In the reward test, a tap before the daily flag is set shows the reward offer
                // and sets the flag. A later tap goes straight to requesting the video when one is
                // available, and shows the offer again when none is.
                if (AdTestSPFUtils.getRewardPicTestTrigger(mContext)) {

                    boolean isRewardPicDailyShow = AdTestSPFUtils.getRewardPicPopDailyShowed(mContext);
                    boolean isHasReward = AdsManagerOm.isHasRewardVideo((AppCompatActivity) mContext);
                    if (isRewardPicDailyShow && isHasReward) {
                        ((TemplateMainFragment) getParentFragment()).onRewardVideoRequested(item);
                    } else {
                        AdTestSPFUtils.setRewardPicPopDailyShowed(mContext, true);
                        ((TemplateMainFragment) getParentFragment()).showRewardForTemplate(item);
                    }

                } else {
                    ((TemplateMainFragment) getParentFragment()).showRewardForTemplate(item);
                }

            }
        }
    }

    /**
     * Any purchase popup on the host activity is closed first, then painting starts with the
     * "normal" source tag; this cast assumes the host activity is a TemplateActivity.
     */
    private void startPathActivity(ImgInfo item, boolean isReviewIcon) {
        if (mContext != null){
            ((TemplateActivity) mContext).dismissPurchasePopup();
            Utils.startPathActivityFromPic(mContext, item, isReviewIcon, "normal");
        }
    }

    @Override
    public boolean needDetachView() {
        return false;
    }

    @Override
    public TemplateFragmentPresenter createPresenter() {
        return new TemplateFragmentPresenter();
    }

    @Override
    public void showProgress() {
        if (mLoadDataPb != null) {
            mLoadDataPb.setVisibility(View.VISIBLE);
        }
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideProgress() {
        if (mLoadDataPb != null) {
            mLoadDataPb.setVisibility(View.GONE);
        }
    }

    @Override
    public void showErrorView() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.VISIBLE);
        }
        if (mLoadDataPb != null) {
            mLoadDataPb.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideErrorView() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCompleteView() {
        if (mCompleteView != null) {
            mCompleteView.setVisibility(View.VISIBLE);
            if (contentView != null) {
                // The listener is set again each time the panel is shown, which replaces the
                // previous one; a click posts a MessageEvent with code 1026 to every EventBus
                // subscriber.
                contentView.findViewById(R.id.tv_show_complete_template).setOnClickListener(v -> {
                    EventBus.getDefault().post(new MessageEvent<>(1026));
                });
            }
        }
    }

    @Override
    public void hideCompleteView() {
        if (mCompleteView != null) {
            mCompleteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void scrollToTop() {
        Utils.scrollToTop(mRecycler);
    }

    @Override
    public void bindLocalData(List<ImgInfo> imgInfos, boolean isLoadMore) {
        if (mAdapter != null) {
            if (isLoadMore) {
                if (imgInfos.size() > 0) {
                    mAdapter.addData(imgInfos);
                    mAdapter.loadMoreComplete();
                } else {
                    mAdapter.loadMoreEnd();
                }
            } else {
                // The entry is added to the list before setNewData, so it becomes the first row of
                // the grid.
                if (isUpdateCategory) {
                    insertBestWeekItem(imgInfos);
                }
                mAdapter.setNewData(imgInfos);
            }
        }
    }

    private void insertBestWeekItem(List<ImgInfo> imgInfos) {
        // The entry is added only when it is turned on and the page has rows. An entry already at
        // the head with the same fixed id is removed first, so inserting into the same list twice
        // leaves one entry.
        if (SPFUtils.getBestWeekEntryItem() && imgInfos != null && imgInfos.size() > 0) {
            if (imgInfos.get(0).getId() == 20910621L){
                imgInfos.remove(0);
            }
            ImgInfo bestWeekImgInfo = new ImgInfo();
            bestWeekImgInfo.setName("bestWeek");
            bestWeekImgInfo.setId(20910621L);
            bestWeekImgInfo.setThumbnailUrl(SPFUtils.getBestWeekEntryItemImg());
            imgInfos.add(0, bestWeekImgInfo);
        }
    }

    /**
     * With no rows, page one is reloaded using the current hide setting; otherwise every row is
     * redrawn so that changed sale states appear.
     */
    public void refreshPicSaleState() {
        if (mAdapter != null) {
            if (mAdapter.getData().size() == 0) {
                if (mPresenter != null) {
                    mPresenter.getLocalData(0, category, isUpdateCategory, GameConfig.getHideFinishPic());
                }
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does nothing before the first initData has built the adapter.
     */
    public void reloadData() {
        if (mAdapter != null) {
            initData();
        }
    }

}
