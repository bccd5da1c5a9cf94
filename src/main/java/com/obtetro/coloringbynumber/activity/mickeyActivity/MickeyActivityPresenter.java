/*
 * Presents the Mickey reward-activity screen: it loads level and task items through
 * MickeyActivityModel, turns taps on task buttons and level gifts into app navigation, shares or
 * reward grants, and refreshes the view afterwards. Task actions set flags in SPFTopicUtils before
 * launching, and refreshData then has the model re-run checkTaskState off the main thread and
 * redraws the adapter. Rewards are applied by receiveReward, which writes grant end times and
 * flags to preferences, shows a toast, re-checks task state and refreshes the adapter. Sharing
 * reuses an image file cached under a name derived from the URL, downloading it first when absent.
 */
package com.obtetro.coloringbynumber.activity.mickeyActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.WebViewActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.base.BasePresenter;
import com.obtetro.coloringbynumber.base.CallBack;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.IpActivityLevelBean;
import com.obtetro.coloringbynumber.database.IpActivityRewardBean;
import com.obtetro.coloringbynumber.database.IpActivityTaskBean;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.MickeyIpMultipleItem;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.ShareUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import io.reactivex.Observer;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MickeyActivityPresenter extends BasePresenter<MickeyActivityContract.View> implements MickeyActivityContract.Presenter {

    /**
     * Created in the constructor and never cleared here, so the null checks below only matter if a
     * caller replaces this public field.
     */
    public MickeyActivityModel mModel;

    public MickeyActivityPresenter() {
        mModel = new MickeyActivityModel();
    }

    /**
     * The view is told to show loading first; the model callback then hides it and shows either
     * the error view or the bound list, but only while a view is still attached.
     */
    @Override
    public void getData(String sound_id) {
        if (isViewAttached()) {
            getView().showLoadingView();
        }
        if (mModel != null) {
            mModel.getData(sound_id, new CallBack<List<MickeyIpMultipleItem>>() {
                @Override
                public void onFail() {
                    if (isViewAttached()) {
                        getView().hideLoadingView();
                        getView().showErrorView();
                    }
                }

                @Override
                public void onSuccess(@Nullable List<MickeyIpMultipleItem> data) {
                    if (isViewAttached()) {
                        getView().hideLoadingView();
                        getView().bindData(data);
                    }
                }
            });
        }
    }

    /**
     * Result is ignored: the subscription is neither kept nor disposed, which is what the
     * CheckResult suppression covers.
     */
    @SuppressLint("CheckResult")
    @Override
    public void refreshData() {
        // Observable.just("") is only a carrier: checkTaskState runs on the io scheduler inside
        // map, and refreshAdapter runs on the main thread once it returns.
        Observable.just("").map(s -> {
            if (mModel != null) {
                mModel.checkTaskState();
            }
            return s;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            if (isViewAttached()) {
                getView().refreshAdapter();
            }
        });
    }

    /**
     * Taps on a task button: status 0 starts the task's action and status 1 collects its reward;
     * receiveReward sets the status to 2, and any other status does nothing.
     */
    @Override
    public void dispatchBtnAction(Context context, MickeyIpMultipleItem item, int position) {
        // The position indexes core_task of the item's level data, not the adapter list.
        IpActivityTaskBean taskBean = item.getLevelData().core_task.get(position);
        if (taskBean == null) {
            return;
        }
        // Locked tasks ignore taps entirely, including reward collection.
        if (taskBean.lock) {
            return;
        }
        // Records the analytics event before the action, with the task's reward number as
        // task_num.
        if (taskBean.status == 0) {
            EventUtils.recordThinkDataEvent(context, "taskreward_activity_action", "task_num", taskBean.reward.rewardNum);
            // An unknown task_type records the event but starts nothing.
            switch (taskBean.task_type) {
                case "101":
                case "105":
                    //画图
                    EventBus.getDefault().post(new MessageEvent(1008));
                    Intent intent = new Intent(context, TemplateActivity.class);
                    context.startActivity(intent);
                    break;
                case "102":
                    //查看杂志
                    ThemeActivity.launch(context, taskBean.theme_url);
                    break;
                case "103":
                    //分享
                    if ("0".equals(taskBean.share_type)) {
                        //分享ip页
                        SPFTopicUtils.setShareIpMickey(true);
                        // The share flag is written before sharing, so the refreshData that
                        // follows a share can already see it.
                        shareImgToWx(context, taskBean.share_url);
                    } else if ("1".equals(taskBean.share_type)) {
                        //  分享专题
                        SPFTopicUtils.setShareTheme(true);
                        shareImgToWx(context, taskBean.share_url);
                    }
                    break;
                case "104":
                    // Only action_type "0" opens the shop page in a WebView and sets the open-shop
                    // flag; other values do nothing.
                    if ("0".equals(taskBean.action_type)) {
                        WebViewActivity.open(context, taskBean.shop_url);
                        SPFTopicUtils.setOpenShop(true);
                    }
                    break;
            }
        } else if (taskBean.status == 1) {
            IpActivityRewardBean rewardBean = taskBean.reward;
            receiveReward(rewardBean.reward_type, taskBean.task_id, rewardBean, taskBean);
        }
    }

    /**
     * Level gift: rewardStatus 0 shows a toast ("unlocks after finishing this level's 3 tasks"), 1
     * grants every expand reward, and any other value is ignored.
     */
    @Override
    public void dispatchLevelGiftAction(Context context, MickeyIpMultipleItem item, int position) {
        IpActivityLevelBean levelBean = item.getLevelData();
        if (levelBean.rewardStatus == 0) {
            Utils.makeText("完成本关卡3个任务后解锁");
        } else if (levelBean.rewardStatus == 1) {
            // The stored reward level only moves upward, e.g. stored 2 and level rewardNum 3 gives
            // 3, while a level rewardNum of 1 leaves it at 2.
            if (levelBean.rewardNum > SPFTopicUtils.getRewardLevel()) {
                SPFTopicUtils.setRewardLevel(levelBean.rewardNum);
                EventUtils.recordThinkDataEvent(Utils.getApp(), "taskreward_activity_receive", "task_num", levelBean.rewardNum);
                EventUtils.recordThinkDataUserProperty(context, "taskreward_activity_level", levelBean.rewardNum);
            }

            // Passing null as the task makes receiveReward skip the status change and per-task
            // events; every loop pass still shows its own success toast and refresh, so three
            // expand rewards show three toasts.
            for (int i = 0; i < levelBean.expand_reward.size(); i++) {
                IpActivityRewardBean rewardBean = levelBean.expand_reward.get(i);
                receiveReward(rewardBean.reward_type, levelBean.level_id, rewardBean, null);
            }
        }
    }

    /**
     * task_id is stored as the last received reward id before the grant is applied, for both task
     * rewards and level gifts.
     */
    private void receiveReward(String rewardType, String task_id, IpActivityRewardBean item, @Nullable IpActivityTaskBean taskBean) {
        SPFTopicUtils.setReceiveRewardId(task_id);
        if (taskBean != null) {
            // Marks the task as collected (status 2) so dispatchBtnAction ignores later taps on
            // it.
            taskBean.status = 2;
            if (item.rewardNum > SPFTopicUtils.getRewardLevel()) {
                SPFTopicUtils.setRewardLevel(item.rewardNum);
                EventUtils.recordThinkDataUserProperty(Utils.getApp(), "taskreward_activity_level", item.rewardNum);
            }
            EventUtils.recordThinkDataEvent(Utils.getApp(), "taskreward_activity_receive", "task_num", item.rewardNum);
        }
        // An unrecognised reward_type grants nothing yet still reaches the success toast below.
        switch (rewardType) {
            case "100":
                // tool_num must be a numeric string; Integer.parseInt throws otherwise.
                rewardToolNum(Integer.parseInt(item.tool_num));
                break;
            case "101":
                if (item.theme_list != null && !item.theme_list.isEmpty()) {
                    SPFTopicUtils.setFreeThemeList(item.theme_list);
                    // End time is now plus whole days in milliseconds, e.g. theme_free_time "3"
                    // gives now + 3 × 86,400,000 = now + 259,200,000 ms; the 24L keeps the product
                    // in long.
                    SPFTopicUtils.setFreeThemeEndTime(String.valueOf(System.currentTimeMillis() + Integer.parseInt(item.theme_free_time) * 24L * 60 * 60 * 1000));
                } else {
                    // With no theme list the list is cleared but the free-theme end time is still
                    // set.
                    SPFTopicUtils.setFreeThemeList(null);
                    SPFTopicUtils.setFreeThemeEndTime(String.valueOf(System.currentTimeMillis() + Integer.parseInt(item.theme_free_time) * 24L * 60 * 60 * 1000));
                }
                break;
            case "102":
                // Users already marked VIP get nothing from this reward type.
                if (!SPFUtils.getIsVIPUser(Utils.getApp())) {
                    if (!TextUtils.isEmpty(item.no_ad_time)) {
                        // "-1" is skipped here, so it neither sets an end time nor marks the user
                        // VIP.
                        if (!"-1".equals(item.no_ad_time)) {
                            SPFTopicUtils.setFreeVipEndTime(String.valueOf(System.currentTimeMillis() + Integer.parseInt(item.no_ad_time) * 24L * 60 * 60 * 1000));
                            SPFUtils.setVIPUser(Utils.getApp(), true);
                        }
                    } else {
                        // Toast: "data error, please try again later".
                        Utils.makeText("数据错误，请稍后再试");
                    }
                }
                break;
            case "103":
                // Unlike the no-ad reward, "-1" is stored unchanged as the skin end time instead
                // of being turned into a timestamp.
                if (!TextUtils.isEmpty(item.skin_free_time)) {
                    if ("-1".equals(item.skin_free_time)) {
                        SPFTopicUtils.setFreeSkinEndTime("-1");
                    } else {
                        SPFTopicUtils.setFreeSkinEndTime(String.valueOf(System.currentTimeMillis() + Integer.parseInt(item.skin_free_time) * 24L * 60 * 60 * 1000));
                    }
                } else {
                    Utils.makeText("数据错误，请稍后再试");
                }
                break;
        }
        // Toast: "received successfully"; it is shown even when a branch above showed the
        // data-error toast.
        Utils.makeText("领取成功");

        // Re-evaluates task states after the grant so the adapter redraw reflects the new status.
        if (mModel != null) {
            mModel.checkTaskState();
        }
        if (isViewAttached()) {
            getView().refreshAdapter();
        }
    }

    /**
     * Adds to the hint count held in the app-info bean returned by GreenDaoUtils.queryAppInfoBean.
     */
    @Override
    public void rewardToolNum(int addHintCount) {
        PainByNumberInfoBean bean = GreenDaoUtils.queryAppInfoBean();
        bean.setEditHintCount(bean.getEditHintCount() + addHintCount);
    }

    /**
     * Cache file for a share image: external storage root, "/Paint By Number/", then md5(url) +
     * ".jpg", so the same URL always maps to the same file.
     */
    private File getSaveShareFile(String url) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/");
        return new File(dir, Utils.md5(url) + ".jpg");
    }

    /**
     * Shares an image by URL to the moments feed via ShareUtils, using the cached file when it
     * exists and downloading it otherwise; an empty URL is ignored.
     */
    @Override
    public void shareImgToWx(final Context context, final String shareUrl) {
        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }

        // Cache hit: shares at once with no progress view and refreshes task state.
        File shareFile = getSaveShareFile(shareUrl);
        if (shareFile.exists()) {
            ShareUtils.shareWechatMoment(context, "", shareFile.getPath(), "");
            refreshData();
            return;
        }

        // The progress view is hidden by onNext, onError or onComplete, whichever runs.
        if (isViewAttached()) {
            getView().showProgressView();
        }
        // Download, decode and save all run on the io scheduler; the map returns the path the
        // image is expected at.
        Api.getApiService().downloadFileFromNet(shareUrl).toObservable().subscribeOn(Schedulers.io()).map(responseBody -> {
            byte[] byte_data = responseBody.bytes();
            Bitmap bitmap = BitmapFactory.decodeByteArray(byte_data, 0, byte_data.length);
            String md5Url = Utils.md5(shareUrl);
            ShareUtils.saveImageToGallery(bitmap, md5Url);
            // decodeByteArray returns null for bytes it cannot decode, so recycle is guarded.
            if (bitmap != null) {
                bitmap.recycle();
            }
            // This path is built the same way as getSaveShareFile; the two must stay in step for a
            // later share to find the file.
            File dirFile = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/");
            return new File(dirFile, md5Url + ".jpg").getPath();
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(String filePath) {
                // If the view detached during the download, the image is not shared and task state
                // is not refreshed.
                if (isViewAttached()) {
                    getView().hideProgressView();
                    ShareUtils.shareWechatMoment(context, "", filePath, "");
                    refreshData();
                }
            }

            // Download or save failures only hide the progress view; nothing is shared and no
            // error is shown.
            @Override
            public void onError(Throwable e) {
                if (isViewAttached()) {
                    getView().hideProgressView();
                }
            }

            @Override
            public void onComplete() {
                if (isViewAttached()) {
                    getView().hideProgressView();
                }
            }
        });
    }

    /**
     * Both getters below delegate to the model with no null check on mModel.
     */
    public boolean getIsAllFinish(){
        return mModel.isAllFinish();
    }

    public String getShareUrl(){
        return mModel.getShareUrl();
    }
}
