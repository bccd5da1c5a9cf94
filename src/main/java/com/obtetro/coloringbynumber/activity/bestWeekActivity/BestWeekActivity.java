/*
 * Shows a weekly voting list of pictures in a two-column grid, where some pictures are unlocked by
 * a reward video or a purchase. The presenter delivers data through showBestWeekList and reports a
 * successful vote through showGiftPopup. The activity calls getData, vote and reload on the
 * presenter. Tapping a picture's like view either opens the painting screen directly or records a
 * pending reward and shows the reward dialog. The ad callbacks then act on that pending state in
 * grantPendingReward, so pendingReward and pendingImgInfo link the dialog, the ad listener and the
 * vote popup.
 */
package com.obtetro.coloringbynumber.activity.bestWeekActivity;

import mvp.BestWeekContract;
import mvp.BestWeekPresenter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.activity.PreViewImageActivity;
import com.obtetro.coloringbynumber.base.BaseMvpActivity;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.BestWeekMultipleItem;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.ChannelUtils;

import app.popup.BestWeekVoteSuccessPopup;
import app.popup.ColumnSpacingDecoration;

import constant.SaleType;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.pay2.AdCallback;

import reward.RewardDialog;

import ads.AdListener;
import ads.AdManager;

/**
 * 每周最佳activity
 */
public class BestWeekActivity extends BaseMvpActivity<BestWeekPresenter> implements BestWeekContract.View, BaseQuickAdapter.OnItemChildClickListener,
        View.OnClickListener,
        AdCallback,
        AdListener {
    private RecyclerView recyclerView;
    private AdapterBestWeek adapter;
    private ConstraintLayout loadingView;
    private ConstraintLayout errorView;
    private Button retryButton;

    private RewardDialog<AppCompatActivity, BestWeekActivity> rewardDialog;

    private BestWeekVoteSuccessPopup giftPopup;

    private ColumnSpacingDecoration itemDecoration;

    private ImageView backButton;

    /**
     * Running sum of every vertical scroll delta since the list was created. It is compared
     * against scrollThreshold, which initViews sets to 155dp in pixels, to fade in the header
     * background.
     */
    private int scrollOffset = 0;
    private int scrollThreshold;

    /**
     * Set to TEMPLATE_SIMPLE by showRewardDialog or to PAINT_GIFT_DOUBLE by showGiftPopup, and
     * reset to null at the end of grantPendingReward. If both onAdRewarded and onAdClosed arrive
     * for one video, the first call clears it and the second grants nothing.
     */
    private RewardCategory pendingReward; //记录正在进行的Ad广告

    /**
     * Only read when pendingReward is TEMPLATE_SIMPLE. It stays set after a grant until the next
     * showRewardDialog call replaces it.
     */
    private ImgInfo pendingImgInfo; // 记录当前操作图片

    @Override
    public void onAdViewReady(AdPlatform platform, View adView) {
        //ignore
    }

    @Override
    public void onAdError(AdType type, AdPlatform platform, int error, String errorMsg) {
        //ignore
    }

    @Override
    public void onAdLoaded(AdPlatform platform, FrameLayout adView) {
        //ignore
    }

    @Override
    public void onAdShowed(AdType type, AdPlatform platform) {
        // Only reward-video shows are logged; every other ad type reaching this listener is
        // ignored.
        if (type == AdType.REWARD_VIDEO) {
            EventUtils.logRewardVideoShow(this);
        }
    }

    @Override
    public void onAdDismissed(AdType type, AdPlatform platform) {
        //ignore
    }

    @Override
    public void onAdClosed(AdType type, AdPlatform platform) {
        // Closing a reward video also grants, so the reward is given whether or not onAdRewarded
        // fired first.
        if (type == AdType.REWARD_VIDEO) {
            EventUtils.logRewardVideoEnd(this, "bestWeek");
            grantPendingReward();
        } else if (type == AdType.INTERSTITIAL) {
            // Closing an interstitial sets this preference flag to false.
            AppPreferences.setIsNewUserFirstReward143(this, false);
        }
    }

    @Override
    public void onAdRewarded(AdType type, AdPlatform platform) {
        if (type == AdType.REWARD_VIDEO) {
            EventUtils.logRewardVideoEnd(this, "bestWeek");
            EventUtils.logRewardVideoReward(this, "bestWeek");
            grantPendingReward();
        }
    }

    // 授予待处理的奖励
    private void grantPendingReward() {
        // The dialog is hidden before anything else, so a callback with nothing pending still
        // closes it.
        if (rewardDialog != null) {
            rewardDialog.hide();
        }

        if (pendingReward != null) {
            // Marks this in-memory picture as used, so later taps on it in onItemChildClick skip
            // the dialog. It then opens the painting screen with enter_with_reward true, unlike
            // every openToolPath call in this class, which passes false.
            if (pendingReward == RewardCategory.TEMPLATE_SIMPLE && pendingImgInfo != null) { // 图片待授予
                // 标记图片已使用
                pendingImgInfo.setIsSubscriptionUsed(1);
                EventUtils.logEvent(this, "reward_pic", EventUtils.getImgParams(pendingImgInfo));
                Intent intent = new Intent(this, NewToolPathActivity.class);
                intent.putExtra("svg_path", pendingImgInfo.getId());
                intent.putExtra("enter_with_reward", true);
                intent.putExtra("type_finish", true);
                startActivityForResult(intent, 1);
            } else if (pendingReward == RewardCategory.PAINT_GIFT_DOUBLE) { // 奖励待授予
                if (giftPopup != null) {
                    // Switch the popup to its doubled state; its receive button grants the second hint.
                    giftPopup.showDoubleReward();
                }
                // Logged whenever a PAINT_GIFT_DOUBLE grant runs, even if giftPopup is null.
                EventUtils.logEvent(this, "meizhouzuijia_show_popview_4");
                //奖励
                PainByNumberInfoBean bean = GreenDaoUtils.queryAppInfoBean();
                // Adds one hint to the queried app info bean. If the query returns null, no hint
                // is added.
                if (bean != null) {
                    bean.setEditHintCount(bean.getEditHintCount() + 1);
                }
            }
        }

        // 奖励发放完成后清空记录
        pendingReward = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_best_week;
    }

    /**
     * The enterLocation extra is read back in loadData and showGiftPopup, and only as a logging
     * parameter.
     */
    public static void start(Context mContext, String enterLocation) {
        Intent intent = new Intent(mContext, BestWeekActivity.class);
        intent.putExtra("enterLocation", enterLocation);
        mContext.startActivity(intent);
    }

    @Override
    public BestWeekPresenter createPresenter() {
        return new BestWeekPresenter();
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.best_recycler);
        // With a change duration of 0, item updates such as refreshed like counts redraw at once
        // instead of cross-fading.
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
        }
        errorView = findViewById(R.id.error_view);
        retryButton = findViewById(R.id.btn_try_again);
        loadingView = findViewById(R.id.loading_view);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this::onBackClick);

        RelativeLayout bestWeekBg = findViewById(R.id.best_week_bg);
        // Sets the title and starts the header background fully transparent, so the scroll
        // listener below is the only thing that reveals it.
        bestchangeTV(bestWeekBg);

        scrollThreshold = AppUtils.dp2px(this, 155f);
        // 随列表滚动逐渐显示顶部背景
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy is negative when scrolling back up, so the offset shrinks again. For example,
                // with a threshold of about 465px at density 3, an offset of 232 gives an alpha of
                // roughly 0.5. Any offset at or past the threshold keeps the alpha at 1.
                scrollOffset += dy;

                if (scrollOffset < scrollThreshold) {
                    float alpha = (float) scrollOffset / scrollThreshold;

                    bestWeekBg.setAlpha(alpha);
                } else {
                    bestWeekBg.setAlpha(1f);
                }
            }

        });
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
        // Retry hides the error view and reruns loadData, which logs the entry event and requests
        // data again.
        retryButton.setOnClickListener(view -> onRetryClick(view));
    }

    @Override
    public void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        // 上报页面进入
        EventUtils.logEvent(this, "meizhouzuijia_enter", "location", getIntent().getStringExtra("enterLocation"));
        // The listener is registered again before each data request, and onResume registers it on
        // every resume too.
        refreshAdState();
        if (presenter != null) {
            presenter.getData();
        }
    }

    /**
     * 注册广告回调
     */
    private void refreshAdState() {
        AdManager.registerAdListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cancel id hides the dialog. The watch id shows a reward video only when one is
        // ready, otherwise it shows a toast. The remove-ad id opens the purchase popup.
        switch (v.getId()) {
            case R.id.template_reward_cancel:
                if (rewardDialog != null) {
                    rewardDialog.hide();
                }
                break;

            case R.id.template_reward_watch_reward_click_holder:
                //上报用户点击看广告按钮
                EventUtils.logRewardButtonClick(this, "pic");
                AppUtils.reportToken("60n4bm");
                if (AdManager.isRewardVideoReady(this)) {
                    // Nothing is granted here. The ad callbacks grant later, using the
                    // pendingReward that showRewardDialog already set.
                    AdManager.showAd(BestWeekActivity.this, AdType.REWARD_VIDEO, "rv_best_week");
                } else {
                    AppUtils.showToastRes(R.string.string_12);
                }
                break;

            case R.id.template_reward_remove_ad:
                //弹出购买界面
                showPurchasePopup(null, this, BestWeekActivity.this, false, null);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 刷新激励视频播放回调
        refreshAdState();
    }

    private void onBackClick(View view) {
        // Posts event code 1000 on the default EventBus before finishing; its meaning is left to
        // the subscribers.
        EventBus.getDefault().post(new MessageEvent<>(1000));
        finish();
    }

    private void showRewardDialog(ImgInfo imgInfo) {
        // 设置待授予的图片和类型
        this.pendingImgInfo = imgInfo;
        this.pendingReward = RewardCategory.TEMPLATE_SIMPLE;

        // These static fields tag any purchase started from this dialog with the picture's name.
        EventUtils.purchaseSource = EventUtils.PurchaseSource.PIC;
        EventUtils.purchasePicName = imgInfo.getName();

        if (rewardDialog == null) {
            rewardDialog = new RewardDialog<>(this, this);
        }
        rewardDialog.show(getWindow().getDecorView(), 0, 0, 0);
        rewardDialog.bindImgInfo(imgInfo);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        BestWeekMultipleItem item = (BestWeekMultipleItem) adapter.getItem(position);

        // The item is looked up first, but a fast repeated click returns before any branch acts on
        // it.
        if (AppUtils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.lottie_like) {
            if (item != null && item.imgInfo != null) {
                // 标记来自每周最佳投票区域
                item.imgInfo.setEnterLocation("activity_meizhouzuijia");
                EventUtils.setClickPosition(item.imgInfo, EventUtils.ClickPosition.TEMPLATE);

                //上报Tap Pic
                EventUtils.logEvent(context, "tap_pic", EventUtils.getImgParams(item.imgInfo));
                //更新并上报UserProperty
                if (userProperty != null) {
                    userProperty.setPic_taped(userProperty.getPic_taped() + 1);
                    EventUtils.setUserProperty(context, "pic_taped", userProperty.getPic_taped());
                }

                //当前是VIVO
                if (ChannelUtils.isVivo(context) && !ChannelUtils.isVivoBlocked(context)) {
                    openToolPath(item.imgInfo, false);
                    return;
                }
                //当前是华为
                if (ChannelUtils.isHuawei(context) && !ChannelUtils.isHuaweiBlocked(context)) {
                    openToolPath(item.imgInfo, false);
                    return;
                }
                // onPurchaseResult sets this flag on a successful purchase, so after that every
                // tapped picture opens directly.
                if (AppPreferences.getSpecialUser(context)) {
                    openToolPath(item.imgInfo, false);
                    return;
                }

                if (item.imgInfo.getSaleType() == SaleType.TYPE_REWARD || item.imgInfo.getSaleType() == SaleType.TYPE_SUBSCRIPTION) {
                    //如果已经用过就免费使用
                    if (item.imgInfo.getIsSubscriptionUsed() == 1) {
                        openToolPath(item.imgInfo, false);
                    } else {
                        //未使用就弹出激励弹窗
                        showRewardDialog(item.imgInfo);
                    }
                } else {
                    openToolPath(item.imgInfo, false);
                }
            }
        } else if (view.getId() == R.id.iv_pic) {
            if (item != null && item.imgInfo != null) {
                //跳转PreView
                EventUtils.logEvent(this, "meizhouzuijia_pic_tap");
                Intent intent = new Intent(this, PreViewImageActivity.class);
                // The preview screen receives only the cover URL, not the picture id.
                intent.putExtra("theme_url", item.coverUrl);
                startActivity(intent);
                overridePendingTransition(R.anim.picture_anim_enter, R.anim.picture_anim_fade_in);
            }
        } else if (view.getId() == R.id.iv_best_week_vote) {
            // vote view
            if (AppUtils.isNetworkAvailable(this)) {
                if (presenter != null && item != null) {
                    presenter.vote(item.imgInfo.getId(), item.weekId);
                }
            } else {
                //网络断开
                AppUtils.showToast("网络链接失败");
            }
        }
    }

    /**
     * fromAd becomes the enter_with_reward extra. The picture opens only while the inherited
     * context field is non-null.
     */
    private void openToolPath(ImgInfo imgInfo, boolean fromAd) {
        if (context != null) {
            Intent intent = new Intent(this, NewToolPathActivity.class);
            intent.putExtra("svg_path", imgInfo.getId());
            intent.putExtra("enter_with_reward", fromAd);
            intent.putExtra("type_finish", true);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void showBestWeekList(List<BestWeekMultipleItem> newData, boolean isFreshRes, boolean showLikeCount) {
        // A fresh result builds the adapter, grid manager and decoration once. Later results reuse
        // them, so the else branch relies on an earlier fresh call having created itemDecoration.
        if (isFreshRes) {
            //第一次请求数据
            adapter = new AdapterBestWeek(newData);
            //设置是否展示数量
            adapter.setShowLikeCount(showLikeCount);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Position 0 and items of type 1 or 3 span both columns, and any other item
                    // takes one. For example, two consecutive one-column items share a row below a
                    // full-width header.
                    if (position == 0) {
                        return 2;
                    } else {
                        if (adapter != null) {
                            BestWeekMultipleItem item = adapter.getItem(position);
                            if (item != null) {
                                if (item.getItemType() == 1 || item.getItemType() == 3) {
                                    return 2;
                                }
                            }
                        }
                        return 1;
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            //rv设置spacing
            itemDecoration = new ColumnSpacingDecoration(newData.size());
            itemDecoration.setHasHeader(showLikeCount);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(gridLayoutManager);
            adapter.setOnItemChildClickListener(this);
        } else {
            //后续更新
            itemDecoration.setItemCount(newData.size());
            itemDecoration.setHasHeader(showLikeCount);
            if (adapter != null) {
                adapter.setShowLikeCount(showLikeCount);
                adapter.setNewData(newData);
            }
        }
    }

    @Override
    public void onPurchaseResult(int result) {
        // A result of 0 is handled as success and 2 is logged as a cancel. Every other value falls
        // to default and is logged as a failure; placing default before case 2 does not change
        // which values it catches.
        switch (result) {
            case 0:
                //记录总花费
                AppPreferences.setUserTotalSpend(this, AppPreferences.getUserTotalSpend(this) + ((int) currentPurchase.getPurchaseRealPrice()));
                AppUtils.savePurchase(this, currentPurchase);
                // Once the user is special, onItemChildClick opens every picture directly. The
                // dialog is hidden and the list redrawn to match.
                AppPreferences.setSpecialUser(this, true);
                EventBus.getDefault().post(new MessageEvent<>(1002));
                if (rewardDialog != null) {
                    rewardDialog.hide();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                EventUtils.logPurchase(this, "purchase_success", currentPurchase);
                showMessageDialog(getString(R.string.string_33));
                break;

            default:
                //【上报】购买失败事件
                EventUtils.logPurchase(this, "purchase_failed", currentPurchase);
                break;

            case 2:
                //【上报】购买取消事件
                EventUtils.logPurchase(this, "purchase_cancel", currentPurchase);
                break;
        }
    }

    @Override
    public void showGiftPopup() {
        // 投票成功，展示奖励弹窗
        this.pendingReward = RewardCategory.PAINT_GIFT_DOUBLE;
        if (giftPopup == null) {
            giftPopup = new BestWeekVoteSuccessPopup(this);
        }
        // The popup is created once and reused. If it is already showing it is not shown again,
        // but the reload below still runs.
        if (!giftPopup.isShowing()) {
            // 上报【软件弹窗展示】
            EventUtils.logEvent(this, "meizhouzuijia_show_popview_3");
            giftPopup.showAtLocation(recyclerView, Gravity.NO_GRAVITY, 0, 0);
        }

        // The presenter check also guards itemDecoration and adapter, which exist only after a
        // fresh showBestWeekList. Showing the like count here lets the reloaded data display vote
        // totals.
        if (presenter != null) {
            // 上报投票成功
            EventUtils.logEvent(this, "meizhouzuijia_submit", "location", getIntent().getStringExtra("enterLocation"));

            // 投票成功，展示投票数量
            itemDecoration.setHasHeader(true);
            adapter.setShowLikeCount(true);
            // 数据重新请求一次，获取最新数量排行
            presenter.reload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup is dismissed on destroy so its window is not left attached to a destroyed
        // activity.
        if (giftPopup != null && giftPopup.isShowing()) {
            giftPopup.dismiss();
        }
    }

    /**
     * 尝试重新加载
     */
    private void onRetryClick(View view) {
        // Retry logs the location "theme_inner" before hiding the error view and reloading.
        EventUtils.logEvent(this, "network_retry", "location", "theme_inner");
        hideErrorView();
        loadData();
    }

    private void bestchangeTV(RelativeLayout relativeLayout) {
        TextView textView = findViewById(R.id.title);
        textView.setText("每周最佳投票");
        // The header starts at alpha 0, and the scroll listener in initViews raises it toward 1 as
        // the list scrolls.
        relativeLayout.setAlpha(0f);

    }
}
