/*
 * Fetches the app's remote configuration at startup and writes the results into SharedPreferences
 * and the helper stores (SPFUtils, GameConfig, MMKVUtils and others) that the rest of the app
 * reads. initRemoteConfig is the single entry point: it seeds stored time zone and country values,
 * then starts several OkHttp downloads and several RxJava requests in parallel. The OkHttp calls
 * are kept in mCalls and the Rx subscriptions in mCompositeDisposable, so clear() can cancel both.
 * Several handlers assign a user to an A/B group once, using a random draw or a server-forced
 * value, and keep that group on later launches unless the server supplies a forced value.
 */
package com.obtetro.coloringbynumber.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtetro.coloringbynumber.database.ABConfigBean;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.RemoteConfigureBean;
import com.obtetro.coloringbynumber.database.ToolConfigBean;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.logIn.ServerSPF;
import com.obtetro.coloringbynumber.tools.AdTestSPFUtils;
import com.obtetro.coloringbynumber.tools.AdUtils;
import app.prefs.DateUtil;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.FileSaveUtils;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.MMKVUtils;
import com.obtetro.coloringbynumber.tools.OkHttpTools;
import com.obtetro.coloringbynumber.tools.SPFPromotionUtils;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.SocialConfigSPF;
import com.obtetro.coloringbynumber.tools.Utils;

import io.reactivex.Observer;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.TimeZone;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import static io.reactivex.android.schedulers.AndroidSchedulers.mainThread;
import static io.reactivex.schedulers.Schedulers.io;

public class IRemoteConfigImpl {

    /**
     * Used for every SharedPreferences, channel and event call; set once by the constructor.
     */
    public Context mContext;
    /**
     * Collects each Rx subscription made by the request methods so clear() can cancel them
     * together; clear() on a CompositeDisposable leaves it reusable.
     */
    public CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    //使用 sharedPreferences 存储一些轻量级数据
    public SharedPreferences mSp;
    /**
     * OkHttp calls started by the most recent initRemoteConfig; null until that runs, and it can
     * hold null entries for channel requests that were not started.
     */
    public ArrayList<Call> mCalls;

    /**
     * Stores the context only; nothing is fetched until initRemoteConfig is called.
     */
    public IRemoteConfigImpl(Context context) {
        mContext = context;
    }

    /**
     * Cancels in-flight OkHttp calls and Rx subscriptions, so callbacks from a torn-down owner
     * stop writing config; it can be called before initRemoteConfig because mCalls is
     * null-checked.
     */
    public void clear() {
        if (mCalls != null && mCalls.size() > 0) {
            OkHttpTools.cancelCall(mCalls.toArray(new Call[]{}));
        }
        // Disposes current subscriptions while keeping the container usable for a later
        // initRemoteConfig.
        mCompositeDisposable.clear();
    }

    /**
     * Must run before any Rx handler here fires, because getRemoteConfigure's onNext writes
     * through mSp, which is assigned on the first line.
     */
    public void initRemoteConfig() {
        // Mode 0 is Context.MODE_PRIVATE; the same file backs the keys written in
        // getRemoteConfigure.
        mSp = mContext.getSharedPreferences(SPFUtils.USER_PROPERTY_FILE, 0);
        LogUtils.log("initRemoteConfig");
        //兼容老用户
        assignNewToolVersion();
        //未保存过时区和国家地区时，记录当前值
        String appTimeZone = SPFUtils.getAppTimeZone(mContext);
        String appZone = SPFUtils.getAppZone(mContext);
        // Only fills values that were never stored, so a user who travels keeps the time zone and
        // country recorded on first launch.
        if (TextUtils.isEmpty(appTimeZone)) {
            appTimeZone = TimeZone.getDefault().getID();
            SPFUtils.setAppTimeZone(mContext, appTimeZone);
        }
        if (TextUtils.isEmpty(appZone)) {
            appZone = Utils.getCurrentCountryCode(mContext);
            SPFUtils.setAppZone(mContext, appZone);
        }
        // A fresh list replaces any earlier one, so calls from a previous init are no longer
        // reachable by clear().
        mCalls = new ArrayList<>();

        mCalls.add(getRemoteConfig());
        //各渠道应用审核控制
        mCalls.add(get22092215Config());
        mCalls.add(get082101230509Config());
        mCalls.add(get19011424091407Config());
        //掌纹占卜图
        mCalls.add(getPalmistryConfig());
        // The daily gift config is only requested for users flagged by getIsNewUser143.
        if (SPFUtils.getIsNewUser143(mContext)) {
            mCalls.add(getConfig143());
        }
        // The remaining requests are Rx based and tracked through mCompositeDisposable, not
        // mCalls.
        assignNewUser220();
        getABTestConfig();

        getRemoteConfigure();
        getToolConfigure();
    }

    /**
     * Gives an eligible user type 0 only when no type is stored yet (-1), so an existing type is
     * never overwritten.
     */
    private void assignNewUser220() {
        if (SPFUtils.getNewUser220() && SPFUtils.getNewUser220Type() == -1) {
            SPFUtils.setNewUser220Type(0);
        }
    }

    /**
     * Starts the request asynchronously and returns the Call at once so the caller can cancel it.
     */
    private Call getConfig143() {
        Call call = OkHttpTools.getRequestCall("http://cdn.example/paintbynumber/abtest/daily_gift.json");
        // OkHttp invokes these callbacks on its own background thread, so the stored values are
        // written off the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.Loge("CJY==", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        dealDataConfig143(response.body().string());
                    }
                } catch (Exception e) {
                    LogUtils.Loge("CJY==", e.getMessage());
                } finally {
                    // Closing in finally frees the connection even when reading or parsing the
                    // body throws.
                    response.close();
                }
            }
        });
        return call;
    }

    /**
     * Reads four integers; if any key is missing or not an int, getInt throws and nothing from
     * this payload is stored.
     */
    private void dealDataConfig143(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int awardType = jsonObject.getInt("awardType");
            int awardHintCount = jsonObject.getInt("awardHintCount");
            int shareHintScheme = jsonObject.getInt("shareHintScheme");
            int shareHintObtainCount = jsonObject.getInt("shareHintObtainCount");
            // The three counts are saved on every successful fetch, even for users whose group is
            // already fixed.
            SPFUtils.setAwardHintCount143(mContext,awardHintCount);
            SPFUtils.setShareHintScheme143(mContext,shareHintScheme);
            SPFUtils.setShareHintObtainCount143(mContext,shareHintObtainCount);
            // A stored group other than -1 means the user was already assigned, so the group is
            // kept and no event is recorded again.
            if (SPFUtils.getABTest143(mContext)!= -1){
                return;
            }
            // A server awardType of -1 means the group is drawn at random; any other value is
            // stored directly as the group.
            if (awardType == -1){
                // nextInt(100) gives 0 to 99, so 0 to 49 selects group 1 and 50 to 99 selects
                // group 2; a draw of 73, for example, gives 2, which is then reported as an event.
                int abTest = new Random().nextInt(100)<50 ? 1 : 2;
                SPFUtils.setAbTest143(mContext,abTest);
                EventUtils.recordThinkDataEvent(mContext,"abtest_reward_hint_type","daily_hint_type",abTest);
            }else {
                SPFUtils.setAbTest143(mContext,awardType);
            }
        } catch (Exception e) {
            LogUtils.Loge("CJY==template_reward_window", e.getMessage());
        }
    }

    /**
     * Assigns the week card group at most once, and only for users flagged as new week card users.
     */
    private void weekCardTest(ABConfigBean configBean) {
        if (!SPFUtils.getIsNewUserWeekCard(mContext)){
            return;
        }
        // -1 means unassigned; any stored group is left untouched.
        if (SPFUtils.getWeekCardABTest(mContext) !=-1){
            return;
        }
        // A server value other than -1 forces that group and records no event.
        if (configBean.weekCardType != -1){
            SPFUtils.setWeekCardABTest(mContext,configBean.weekCardType);
         } else {
             int abTest;
             // With nextInt(100), draws 0 to 49 give group 1 and 50 to 99 give group 2, so the
             // final else branch is not reached by this draw.
             int random = new Random().nextInt(100);
             if (random<50){
                 abTest = 1;
             } else if (random < 100){
                 abTest = 2;
             } else {
                 //这种情况不会发生 只是为了容错才加的逻辑
                 abTest = 0;
             }
             SPFUtils.setWeekCardABTest(mContext,abTest);
             EventUtils.recordThinkDataEvent(mContext,"abtest_week_card_type","week_card_type",abTest);
         }
    }

    /**
     * Chooses the hint expand group: when the server value is -1 it draws a group only for
     * unassigned users, otherwise it applies the server value.
     */
    private void hintExpand(ABConfigBean configBean) {
        int abTest;
        // The two stored values differ: ExpandClickAreaCount records the assigned group,
        // ExpandClickArea is the value in effect.
        if (configBean.hint_expand == -1){
            int expandClickArea = SPFUtils.getExpandClickAreaCount(mContext);
            // -1 means no group yet; a user who already has a group keeps both stored values and
            // no event is sent.
            if (expandClickArea == -1) {
                // Five buckets of 20 each map 0 to 19 to group 0, 20 to 39 to 1, 40 to 59 to 2, 60
                // to 79 to 3 and 80 to 99 to 4; a draw of 37 gives group 1 for both stored values.
                int random = new Random().nextInt(100);
                if (random < 20) {
                    abTest = 0;
                    SPFUtils.setExpandClickAreaCount(mContext, 0);
                    SPFUtils.setExpandClickArea(mContext, 0);
                } else if (random < 40) {
                    abTest = 1;
                    SPFUtils.setExpandClickAreaCount(mContext, 1);
                    SPFUtils.setExpandClickArea(mContext, 1);
                } else if (random < 60) {
                    abTest = 2;
                    SPFUtils.setExpandClickAreaCount(mContext, 2);
                    SPFUtils.setExpandClickArea(mContext, 2);
                } else if (random < 80) {
                    abTest = 3;
                    SPFUtils.setExpandClickAreaCount(mContext, 3);
                    SPFUtils.setExpandClickArea(mContext, 3);
                } else if (random < 100) {
                    abTest = 4;
                    SPFUtils.setExpandClickAreaCount(mContext, 4);
                    SPFUtils.setExpandClickArea(mContext, 4);
                } else {
                    abTest = 0;
                }
                // Sent only when a group is newly drawn, not on later launches.
                EventUtils.recordThinkDataEvent(mContext, "abt_hint_expand", "value", abTest);
            }
        } else {
         // The assigned count is only set when it is unset or already equals the server value, so
         // a user holding a different group keeps it as the recorded group.
         if (SPFUtils.getExpandClickAreaCount(mContext) == -1 || SPFUtils.getExpandClickAreaCount(mContext) == configBean.hint_expand){
             SPFUtils.setExpandClickAreaCount(mContext,configBean.hint_expand);
         }
         // The value in effect always follows the server value when one is forced.
         SPFUtils.setExpandClickArea(mContext,configBean.hint_expand);
        }
    }

    /**
     * Sets whether the reward window shows: a server value other than -1 is stored on every fetch,
     * otherwise a 50/50 draw is made once for unassigned users.
     */
    private void directWatchReward(ABConfigBean configBean) {
            int abTest;
            // -1 from the server hands the choice to the stored or randomly drawn value.
            if (configBean.reward_window == -1){
                int showPopReward = SPFUtils.getShowPopReward(mContext);
                // The draw and its event happen only while the stored value is still -1, so a
                // user's group stays fixed across launches.
                if (showPopReward == -1) {
                    int random = new Random().nextInt(100);
                    if (random < 50) {
                        abTest = 0;
                        SPFUtils.setShowPopReward(mContext, 0);
                        EventUtils.recordThinkDataEvent(mContext, "abt_reward_window", "value", abTest);
                    } else {
                        abTest = 1;
                        SPFUtils.setShowPopReward(mContext, 1);
                        EventUtils.recordThinkDataEvent(mContext, "abt_reward_window", "value", abTest);
                    }
                }
            } else {
                SPFUtils.setShowPopReward(mContext,configBean.reward_window);
            }

    }

    /**
     * ab test
     */
    private void getABTestConfig() {

        // Fetches the A/B config off the main thread and applies it on the main thread; failures
        // are ignored, so stored groups simply stay as they were.
        Api.getApiService()
                .getAbTestConfigure("http://cdn.example/paintbynumber/abtest/AN_abtest.json").toObservable()
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe(new Observer<ABConfigBean>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Registering the disposable lets clear() cancel the request before onNext
                        // runs.
                        mCompositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(ABConfigBean configBean) {
                        // The three handlers read separate fields of the same bean and write
                        // separate keys, so their order does not affect the result.
                        weekCardTest(configBean);
                        hintExpand(configBean);
                        directWatchReward(configBean);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 获取工具配置信息
     */
    private void getToolConfigure() {

        // Loads tool config from NetUrlConfig.toolConfig and saves the gift counts, timing and
        // index plus the mask entrance flag; errors leave the previous values in place.
        Api.getApiService()
                .getToolConfigBean(NetUrlConfig.toolConfig).toObservable()
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe(new Observer<ToolConfigBean>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        mCompositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(ToolConfigBean configBean) {
                        SPFUtils.setToolConfigInfo(mContext, configBean.gift_fix_count, configBean.giftShowTime, configBean.gift_index, configBean.gift_count);
                        SPFUtils.setShowMaskActivity(configBean.maskEntrance);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 获取线上配置信息
     */
    private void getRemoteConfigure() {

        // Downloads the general remote config and, on the main thread, saves it into mSp and the
        // app's helper stores; errors are only logged.
        Api.getApiService()
                .getRemoteConfigure("http://cdn.example/paintbynumber/abtest/remoteConfig.json").toObservable()
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe(new Observer<RemoteConfigureBean>() {
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.Loge("LY===","remoteConfig_error"+e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        mCompositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(RemoteConfigureBean bean) {
                        // Keys put on this editor are written together by the single apply()
                        // further down, after the Mickey and promotion configs are handled.
                        final SharedPreferences.Editor edit = mSp.edit();
                        // Integer flags from the server become booleans: only 1 counts as true, so
                        // 0, 2 or a missing field store false.
                        edit.putBoolean("first_paint_in_ad", bean.show_interstitial_in_for_new_user == 1 ? true : false);
                        edit.putBoolean("show_recommend_img", bean.show_h5_recommend_new == 1 ? true : false);
                        edit.putString("edit_red_packet_url", bean.edit_redp_click_url);
                        edit.putString("edit_red_packet_img_url", bean.edit_redp_img_url);
                        edit.putBoolean("show_gdt_splash", bean.show_gdt_splash == 1 ? true : false);
                        edit.putInt("edit_red_packet_show_time", bean.edit_redp_show_time);
                        edit.putBoolean("show_inmobi_ad", bean.show_inmobi_splash == 1 ? true : false);
                        edit.putBoolean("start_newbie_pic", bean.startNewbiePic == 1 ? true : false);
                        int brushTime = bean.editToolBrushTime;
                        edit.putInt("brush_use_time", brushTime);

                        int showToolGiftDelay = bean.show_tool_gift_delay;
                        // A negative delay is not stored, so the previously saved delay stays in
                        // force.
                        if (showToolGiftDelay>=0){
                            edit.putInt("show_tool_gift_delay", showToolGiftDelay);
                        }

                        edit.putString("qq_group", bean.qq_group);


                        // Without a best week config the stored entry is left as it was; with one,
                        // the entry is turned on only on weekends and off otherwise.
                        if (bean.bestWeekConfigV2!=null){
                            // On a weekend the window image is downloaded when a URL is given, and
                            // the entry is written whether or not the image exists.
                            if (DateUtil.isWeekend()){
                                if (!TextUtils.isEmpty(bean.bestWeekConfigV2.best_week_window_img)){
                                    FileSaveUtils.downloadPngImg(bean.bestWeekConfigV2.best_week_window_img,"bestWeekWindowImage");
                                }

                                SPFUtils.setBestWeekEntry(bean.bestWeekConfigV2,edit);
                            }else {
                                SPFUtils.setBestWeekEntryOff(edit);
                            }
                        }

                        // Both social bonus entries are saved only when both are non-empty, so a
                        // partial pair never replaces the stored pair.
                        if (!TextUtils.isEmpty(bean.socialbonus_enter_1) && !TextUtils.isEmpty(bean.socialbonus_enter_2)) {
                            edit.putString("socialbonus_enter_1", bean.socialbonus_enter_1).putString("socialbonus_enter_2", bean.socialbonus_enter_2);
                        }

                        //米奇活动
                        if (bean.mickeyConfig != null) {
                            SPFTopicUtils.initMickey(bean.mickeyConfig);
                        }
                        //促销配置
                        if (bean.promotionConfig != null) {
                            SPFPromotionUtils.initPromotionConfig(mContext, bean.promotionConfig);
                        }

                        // apply() writes asynchronously; the calls below use their own stores and
                        // are not part of this edit.
                        edit.apply();
                        //广告策略AB Test
                        if (bean.adTest != null) {
                            AdTestSPFUtils.initAbTestConfig(mContext, bean.adTest);
                        }
                        //皮肤图标
                        String skinIconUrl = bean.skinIconUrl;
                        if (!TextUtils.isEmpty(skinIconUrl)) {
                            SPFUtils.setSkinIconUrl(skinIconUrl);
                        }


                        ServerSPF.setPushDataIntervalTime(bean.pushDataIntervalTime);

                        // The default block background is applied only on the first run, so a
                        // background the user picks later is not replaced by the server value.
                        if (GameConfig.getFirstInitBlocBgkRes()) {//第一次打开
                            GameConfig.setFirstInitBlocBgkRes(false);//标记程序是否第一次打开方块背景选择的标志

                            int defaultSelBlockBg = bean.defaultSelBlockBg;//线上默认方块背景

                            // Maps 1 to blue, 2 to gray, 3 to pink, 4 to green and 5 to purple;
                            // any other value, such as 0 or 6, falls back to grayblock.
                            GameConfig.setBlockResName(defaultSelBlockBg == 1 ? "blue" : (defaultSelBlockBg == 2 ? "gray"
                                    : (defaultSelBlockBg == 3 ? "pink" : (defaultSelBlockBg == 4 ? "green" : (defaultSelBlockBg == 5 ? "purple" : "grayblock")))));

                        }

                        GameConfig.setShowLongPressToastColorNum(bean.colorNum);
                        GameConfig.setDownLoadDYOmTime(bean.downLoadDYOmTime);
                        GameConfig.setShowBonusFragment(bean.showBonusFragment);
                        GameConfig.setTips(bean.tipsConfig);
                        if (bean.communityConfigV2!=null){
                            // resumeAllUser is forced to 1 on the received bean before it is
                            // handed to SocialConfigSPF, whatever the server sent.
                            bean.communityConfigV2.resumeAllUser = 1;
                            SocialConfigSPF.initSocialConfig(bean.communityConfigV2);
                            MMKVUtils.setSocialShowThemeAndStoryShareBtn(bean.communityConfigV2.showStoryAndThemeShareBtn);
                        }
                        // Passed through even when null; these GameConfig setters receive the raw
                        // bean fields without local checks.
                        GameConfig.initStoryConfig(bean.storyPromotionConfigV2);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 获取远程数据
     */
    private Call getRemoteConfig() {
        // Base config request; the parsed result feeds initBaseConfig and the Call is returned so
        // clear() can cancel it.
        Call call = OkHttpTools.getRequestCall("http://cdn.example/paintbynumber/cfg/config.json");
        // A network failure is ignored, leaving the ad, banner and purchase values from the last
        // successful fetch.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (response.isSuccessful()) {
                        initBaseConfig(response.body().string());
                    }
                } catch (Exception e) {
                    LogUtils.Loge("CJY==", e.getMessage());
                } finally {
                    // Released in finally so the connection is freed whether parsing succeeds or
                    // throws.
                    response.close();
                }
            }
        });
        return call;
    }

    /**
     * 华为渠道应用审核控制
     */
    private Call get082101230509Config() {
        if ("huawei".equalsIgnoreCase(AdUtils.getAppChannelNAME(mContext))) {
            // The channel name is compared case-insensitively against a fixed string before this
            // request is made.
            Call call = OkHttpTools.getRequestCall("http://cdn.example/paintbynumber/config/082101230509_new.json");
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {

                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    try {
                        if (response.isSuccessful()) {
                            // A switch value of 0 stores false and records an event with the
                            // channel name; any other value stores true. A non-success response
                            // changes nothing.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            LogUtils.Loge("CJY==huawei", jsonObject.toString());
                            //根据开关来控制是否是应用审核
                            if (jsonObject.getInt("115_082101230509") == 0) {
                                EventUtils.recordThinkDataEvent(mContext, "store_review", "store_id", AdUtils.getAppChannelNAME(mContext));
                                //应用审核中
                                SPFUtils.set082101230509Config(mContext, false);
                            } else {
                                SPFUtils.set082101230509Config(mContext, true);
                            }
                        }
                    } catch (Exception e) {
                        // A missing key or bad JSON records the same event but leaves the stored
                        // flag as it was.
                        LogUtils.Loge("CJY==huawei", e.getMessage());
                        EventUtils.recordThinkDataEvent(mContext, "store_review", "store_id", AdUtils.getAppChannelNAME(mContext));
                    } finally {
                        response.close();
                    }
                }
            });
            return call;
        }
        return null;
    }

    /**
     * 三星渠道应用审核控制
     */
    private Call get19011424091407Config() {
        // Same pattern as the method above for another channel: a null Call is returned when the
        // name does not match.
        if ("sanxing".equalsIgnoreCase(AdUtils.getAppChannelNAME(mContext))) {
            Call call = OkHttpTools.getRequestCall("http://cdn.example/paintbynumber/config/19011424091407.json");
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The null check also guards the close in finally, which repeats the
                        // check.
                        if (response == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            //根据开关来控制是否是应用审核
                            if (jsonObject.getInt("115_19011424091407") == 0) {
                                EventUtils.recordThinkDataEvent(mContext, "store_review", "store_id", AdUtils.getAppChannelNAME(mContext));
                                //应用审核中
                                SPFUtils.setSanxingAdConfig(mContext, false);
                            } else {
                                SPFUtils.setSanxingAdConfig(mContext, true);
                            }
                        }
                    } catch (Exception e) {
                        EventUtils.recordThinkDataEvent(mContext, "store_review", "store_id", AdUtils.getAppChannelNAME(mContext));
                    } finally {
                        // Closed only when present; reading the body and parsing happen inside the
                        // try, so close still runs after a parse error.
                        if (response != null) {
                            response.close();
                        }
                    }
                }
            });
            return call;
        }
        return null;
    }

    /**
     * vivo渠道应用审核控制
     */
    private Call get22092215Config() {
        // Same switch handling for a third channel; when the name does not match, this returns
        // null and no request is made.
        if ("vivo".equalsIgnoreCase(AdUtils.getAppChannelNAME(mContext))) {
            Call call = OkHttpTools.getRequestCall("http://cdn.example/paintbynumber/config/22092215_new.json");
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // On exceptions the store_review event is recorded while the stored flag
                        // keeps its previous value.
                        if (response == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            //根据开关来控制是否是应用审核
                            if (jsonObject.getInt("115_22092215") == 0) {
                                EventUtils.recordThinkDataEvent(mContext, "store_review", "store_id", AdUtils.getAppChannelNAME(mContext));
                                //应用审核中
                                SPFUtils.set22092215Config(mContext, false);
                            } else {
                                SPFUtils.set22092215Config(mContext, true);
                            }
                        }
                    } catch (Exception e) {
                        EventUtils.recordThinkDataEvent(mContext, "store_review", "store_id", AdUtils.getAppChannelNAME(mContext));
                    } finally {
                        if (response != null) {
                            response.close();
                        }
                    }
                }
            });
            return call;
        }
        return null;
    }

    /**
     * 掌纹相关数据
     */
    private Call getPalmistryConfig() {
        // Palmistry config request; unlike the other OkHttp handlers, the body is read without
        // checking the response status.
        Call call = OkHttpTools.getRequestCall("http://cdn.example/paintbynumber/palmistry.json");
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Any exception while reading or parsing is caught here, so a bad body leaves
                    // all palmistry values unchanged.
                    String string = response.body().string();
                    schedulePalmistryJson(string);
                } catch (Exception e) {
                }


            }
        });
        return call;
    }

    /**
     * Every key is read before the first write, so a missing or mistyped key throws early and none
     * of the five values is stored.
     */
    private void schedulePalmistryJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            //是否在底图显示掌纹banner图
            boolean is_active = jsonObject.getBoolean("is_active");
            int refreshTime = jsonObject.getInt("refresh_time");
            //掌纹图片列表
            JSONArray templateArray = jsonObject.getJSONArray("template");
            String face_click_url = jsonObject.getString("faceClickUrl");
            String hand_click_url = jsonObject.getString("handClickUrl");
            // The template list is saved as its JSON text, so readers have to parse it again.
            SPFUtils.setIsShowPalmistryBanner(mContext, is_active);
            SPFUtils.setPalmistryPicChangeTime(mContext, refreshTime);
            //保存图片数据
            SPFUtils.setPalmistryJson(mContext, templateArray.toString());
            SPFUtils.setPalmistryFaceClickUrl(mContext, face_click_url);
            SPFUtils.setPalmistryHandClickUrl(mContext, hand_click_url);
        } catch (Exception e) {
            LogUtils.Loge("CJY==palmistry", e.getMessage());
        }
    }


    /**
     * 仅处理启动相关数据的初始化
     */
    private void initBaseConfig(String json) {
        // The parsing order matters: a missing adConfig throws before anything is saved, and a
        // missing later key stops the method after the earlier values were saved.
        try {
            JSONObject jsonObject = new JSONObject(json);
            // adConfig and banner are stored as raw JSON strings for other code to parse.
            JSONObject adConfig = jsonObject.getJSONObject("adConfig");
            SPFUtils.setAdConfig(mContext, adConfig.toString());

            JSONObject banner = jsonObject.getJSONObject("banner");
            SPFUtils.setBannerJson(mContext, banner.toString());

            // Boolean.parseBoolean returns true only for the text true, ignoring case; any other
            // text, such as yes or 1, gives false.
            boolean isShowsAd = Boolean.parseBoolean(jsonObject.getString("isShowSplashAd"));
            SPFUtils.setShowSplashAd(mContext, isShowsAd);

            int progressHintDuration = jsonObject.getInt("progressHintDuration");
            SPFUtils.setProgressHintDuration(mContext, progressHintDuration);

            boolean isStartPurchaseTest = Boolean.parseBoolean(jsonObject.getString("isStartPurchaseTest"));
            // When the purchase test is on, the user's bucket decides between the first
            // purchaseTest entry and purchase711; an absent or empty purchaseTest falls back to
            // purchase711.
            if (isStartPurchaseTest) {
                if (jsonObject.has("purchaseTest")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("purchaseTest");
                    if (jsonArray.length() > 0) {
                        int index;
                        // The bucket is drawn once and stored, so a user keeps the same purchase
                        // list on every launch while the test stays on.
                        int randomIndex = SPFUtils.getPurchaseRandomIndex(mContext);
                        // nextInt(101) gives 0 to 100.
                        if (randomIndex == -1) {
                            randomIndex = new Random().nextInt(101);
                            SPFUtils.setPurchaseRandomIndex(mContext, randomIndex);
                        }
                        // Values 50 to 100 (51 of 101) select index 0, which reads the first entry
                        // of purchaseTest; values 0 to 49 select purchase711 instead of the array,
                        // so the array's second entry is never read.
                        if (randomIndex >= 50) {
                            index = 0; // a
                        } else {
                            index = 1; // b
                        }
                        if (index == 1) {
                            JSONArray purchase711 = jsonObject.getJSONArray("purchase711");
                            SPFUtils.setPurchaseJson(mContext, purchase711.toString());
                        } else {
                            JSONArray object = jsonArray.getJSONArray(index);
                            SPFUtils.setPurchaseJson(mContext, object.toString());
                        }
                    } else {
                        JSONArray purchase711 = jsonObject.getJSONArray("purchase711");
                        SPFUtils.setPurchaseJson(mContext, purchase711.toString());
                    }

                } else {
                    JSONArray purchase711 = jsonObject.getJSONArray("purchase711");
                    SPFUtils.setPurchaseJson(mContext, purchase711.toString());
                }

            } else {
                // Resetting the bucket to -1 makes the next test draw a new bucket instead of
                // reusing an old one.
                SPFUtils.setPurchaseRandomIndex(mContext, -1);
                // Users flagged with the new tool version who also own the new tool get
                // purchaseNewTool; everyone else gets purchase711.
                if (SPFUtils.getNewToolVersion() && Utils.isUserOwnNewTool()) {
                    JSONArray jsonArrayNewTool = jsonObject.getJSONArray("purchaseNewTool");
                    SPFUtils.setPurchaseJson(mContext, jsonArrayNewTool.toString());
                } else {
                    JSONArray jsonArray = jsonObject.getJSONArray("purchase711");
                    SPFUtils.setPurchaseJson(mContext, jsonArray.toString());
                }

            }
        } catch (Exception e) {
            LogUtils.Loge("CJY==initBaseConfig", e.getMessage());
        }
    }

    /**
     * 首次打开或尚未标记新工具版本的用户，标记为新工具版本并分配到 abt_tool_2 实验组
     */
    private void assignNewToolVersion() {
        // On first open the user is marked as a new tool version user, the abt_tool_2 group is
        // reported, and the segment is set on the stored user property bean when one exists.
        if (SPFUtils.getIsFirstOpen(Utils.getApp())) {
            UserPropertyBean userPropertyBean = GreenDaoUtils.queryUserPropertyBean();
            SPFUtils.setNewToolVersion(true);
            EventUtils.recordThinkDataEvent(Utils.getApp(), "abt_tool", "abt_group", "abt_tool_2");
            if (null != userPropertyBean) {
                userPropertyBean.setAbt_segment("abt_tool_2");
                EventUtils.recordThinkDataUserProperty(Utils.getApp(), "abt_segment", userPropertyBean.getAbt_segment());
            }
        }

        // Covers users who are not on first open and were never flagged; after the first block
        // sets the flag this block is skipped, so the group is reported at most once per run.
        if (!SPFUtils.getNewToolVersion()) {
            UserPropertyBean userPropertyBean = GreenDaoUtils.queryUserPropertyBean();
            SPFUtils.setNewToolVersion(true);
            EventUtils.recordThinkDataEvent(Utils.getApp(), "abt_tool", "abt_group", "abt_tool_2");
            if (null != userPropertyBean) {
                userPropertyBean.setAbt_segment("abt_tool_2");
                EventUtils.recordThinkDataUserProperty(Utils.getApp(), "abt_segment", userPropertyBean.getAbt_segment());
            }
        }
    }
}
