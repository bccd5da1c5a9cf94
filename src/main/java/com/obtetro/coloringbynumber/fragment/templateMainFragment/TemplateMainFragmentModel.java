/*
 * Supplies the template home screen with its data: it decides which home popup, if any, to request
 * over EventBus, filters the cached banner JSON into a display list, loads categories from the
 * local database (seeding bundled templates on first run) and syncs server data. The constructor
 * fills in the stored app time zone and country code the first time, and later server requests use
 * these two fields. getServerData fetches init data only while the latest sync timestamp is 0,
 * then chains to getPatchData, which may first fetch newbie pictures; the patch step runs whether
 * that fetch succeeds or fails. Category and deep-link bonus work runs on an RxJava io thread and
 * reports on the main thread.
 */
package com.obtetro.coloringbynumber.fragment.templateMainFragment;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.banner.BannerBean;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.ServerCategory;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.net.NetUrlConfig;
import com.obtetro.coloringbynumber.repository.ServerDataManger;
import com.obtetro.coloringbynumber.tools.AdUtils;
import app.prefs.DateUtil;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFPromotionUtils;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.SocialConfigSPF;
import com.obtetro.coloringbynumber.tools.Utils;

import io.reactivex.Observer;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateMainFragmentModel implements TemplateMainFragmentContract.Model {
    /**
     * Formats the current time as a year-month-day string; comparing these strings with stored
     * ones is how the model detects that a new calendar day has started. It uses the device's
     * default time zone, not mAppTimeZone.
     */
    public SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public Context mContext = com.obtetro.coloringbynumber.tools.Utils.getApp();
    /**
     * Read from preferences when the object is built; empty until first stored, in which case the
     * constructor replaces it.
     */
    public String mAppTimeZone = SPFUtils.getAppTimeZone(PaintByNumberApplication.getInstance());
    public String mAppZone = SPFUtils.getAppZone(PaintByNumberApplication.getInstance());

    /**
     * Each missing value is filled once from the device's default time zone ID or current country
     * code and persisted, so later instances reuse the first stored values even if device settings
     * change.
     */
    public TemplateMainFragmentModel() {
        if (TextUtils.isEmpty(mAppTimeZone)) {
            mAppTimeZone = TimeZone.getDefault().getID();
            SPFUtils.setAppTimeZone(PaintByNumberApplication.getInstance(), mAppTimeZone);
        }
        if (TextUtils.isEmpty(mAppZone)) {
            mAppZone = com.obtetro.coloringbynumber.tools.Utils.getCurrentCountryCode(PaintByNumberApplication.getInstance());
            SPFUtils.setAppZone(PaintByNumberApplication.getInstance(), mAppZone);
        }
    }

    // 先进行图片补丁获取逻辑
    private void getPatchData(TemplateDataCallBack callBack) {
        // The newbie-picture fetch runs only when it is not yet initialized and the preference
        // enables it; every path ends in the same patch request with the stored zone and latest
        // sync timestamp.
        if (!GameConfig.isInitNewBiePic() && SPFUtils.getStartNewbiePic()) {
            ServerDataManger.getNewBiePic(new TemplateDataCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFail() {
                    // 新手图片失败的话，还是执行数据补丁
                    ServerDataManger.getPatchData(callBack, mAppZone, GameConfig.getLatestTimestamp());
                }

                @Override
                public void onSuccess() {
                    ServerDataManger.getPatchData(callBack, mAppZone, GameConfig.getLatestTimestamp());
                }
            }, mAppTimeZone, mAppZone);
        } else {
            ServerDataManger.getPatchData(callBack, mAppZone, GameConfig.getLatestTimestamp());
        }
    }

    @Override
    public void disposeLocalLogic() {
        // Decides at most one popup per call: the join-group event first, then the promotion or
        // story cover at most once per day, then, on the first call of a new day, the best-week or
        // IP-activity popup.
        String curDate = sd.format(System.currentTimeMillis());

        String today = curDate;
        // Date of the last network-data download kept in the app-info row; empty on first run.
        String dateOld = GreenDaoUtils.queryAppInfoBean().getDownLoadNetDataDate();
        boolean isBestWeekShow = SPFUtils.getBestWeekEntryWindow();
        boolean showIpActivity = SPFTopicUtils.getIpActivityStart() && SPFTopicUtils.getMickeyEnterPop();
        boolean isPromotion = SPFPromotionUtils.isShowHomeCover(mContext);
        boolean isStory = GameConfig.getStoryHomePopEnabled();

        // 判断是否显示im跳转页面，跳转页面的优先级 > 所有的弹窗优先级
        boolean isShowIMHint = false;
        // 加群优先级 > 首次打开推广广告
        UserPropertyBean bean = GreenDaoUtils.queryUserPropertyBean();
        // Example: open_day 3 and pic_finished 2 with the window never shown posts event 1020;
        // pic_finished 1 does not, because the count must exceed 1.
        if (bean.getOpen_day() >= 3 && bean.getPic_finished() > 1 && !GameConfig.getHasShowJoinUsWindow()) {
            // 显示加群界面
            isShowIMHint = true;
            EventBus.getDefault().post(new MessageEvent<String>(1020));
        }

        boolean isShowPromotionHint = false;
        // The very first launch only clears the first-open flag, so no promotion can show on it.
        if (SPFUtils.getIsFirstOpen(mContext)) {
            // 设置首次打开标记
            SPFUtils.setFirstOpen(mContext, false);
        } else {
            // 判断日期，更新显示标记
            if (!today.equalsIgnoreCase(SPFPromotionUtils.getPromotionShowDate(mContext))) {
                // A stored show date that differs from today resets the shown flag, giving the
                // promotion one chance per day.
                SPFPromotionUtils.setPromotionWindowShowed(mContext, false);
            }
            // 获取广告是否显示的标记
            boolean isPromotionShowed = SPFPromotionUtils.isPromotionWindowShowed(mContext);

            // The promotion is suppressed if the join-group hint is showing, it already showed
            // today, or the IP-activity or best-week popup is enabled; it also needs the home
            // cover or the story popup enabled.
            if (!isShowIMHint && !isPromotionShowed && !showIpActivity && !isBestWeekShow &&
                    (isPromotion || isStory)) {
                isShowPromotionHint = true;
                // 设置推广广告显示标记
                SPFPromotionUtils.setPromotionWindowShowed(mContext, true);
                // 设置推广广告显示日期
                SPFPromotionUtils.setPromotionShowDate(mContext, today);

                // When both are enabled the home cover wins over the story popup.
                if (isPromotion) {
                    EventBus.getDefault().post(new MessageEvent<String>(1011));
                } else {
                    EventBus.getDefault().post(new MessageEvent<String>(1022));
                }
            }
        }

        // On first run only today is recorded; a changed date resets the expand-click-area state
        // and may show the day's popup.
        if (TextUtils.isEmpty(dateOld)) {
            GreenDaoUtils.queryAppInfoBean().setDownLoadNetDataDate(today);
        } else if (!dateOld.equalsIgnoreCase(today)) {
            try {
                GreenDaoUtils.queryAppInfoBean().setDownLoadNetDataDate(today);
                SPFUtils.setHasExpandClickArea(mContext, false);
                // A stored value of -1 leaves the count untouched; any other value becomes today's
                // count.
                if (SPFUtils.getExpandClickArea(mContext) != -1) {
                    SPFUtils.setExpandClickAreaCount(mContext, SPFUtils.getExpandClickArea(mContext));
                }
                if (!isShowIMHint && !isShowPromotionHint) {
                    if (isBestWeekShow) {
                        // Best week takes precedence over the IP activity and is marked finished
                        // before its event is posted.
                        SPFUtils.setBestWeekEntryWindowFinish(true);
                        EventBus.getDefault().post(new MessageEvent<String>(1005, "popview_1"));
                    } else if (showIpActivity) {
                        EventBus.getDefault().post(new MessageEvent<String>(1010));
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    @Override
    public List<BannerBean> getBannerData() {
        // Reads the banner JSON from preferences, takes the array named after the app channel
        // inside "banner", falling back to "new_default", then keeps only entries whose type is
        // empty or recognized.
        List<BannerBean> resultData = new ArrayList<>();
        JSONObject jsonObject = null;
        JSONObject jsonObjectHead = null;
        JSONArray jsonArray = null;

        int userType = SocialConfigSPF.getUserCommunityType();

        try {
            String str = SPFUtils.getBannerJson(PaintByNumberApplication.getInstance());
            if (!TextUtils.isEmpty(str)) {
                jsonObject = new JSONObject(str);
                jsonObjectHead = jsonObject.getJSONObject("banner");;
                jsonArray = jsonObjectHead.getJSONArray(com.obtetro.coloringbynumber.tools.AdUtils.getAppChannelNAME(PaintByNumberApplication.getInstance()));
                // A channel array that is present but empty falls back to "new_default" within the
                // same "banner" object.
                if (TextUtils.isEmpty(jsonArray.toString()) || jsonArray.length() <= 0) {
                    jsonArray = jsonObjectHead.getJSONArray("new_default");
                }
            }
        } catch (Exception e) {
            com.obtetro.coloringbynumber.tools.LogUtils.Loge("CJY==banner==", e.getMessage());
            // 没有banner节点时从根节点读取默认数据
            JSONObject fallbackObject = jsonObjectHead != null ? jsonObjectHead : jsonObject;
            if (fallbackObject != null) {
                try {
                    jsonArray = fallbackObject.getJSONArray("new_default");
                } catch (Exception e2) {
                    com.obtetro.coloringbynumber.tools.LogUtils.Loge("CJY==banner==", e2.getMessage());
                }
            }
        }

        if (jsonArray != null) {
            Type type = new TypeToken<List<BannerBean>>() {
            }.getType();
            Gson gson = new Gson();
            List<BannerBean> listOrigin = gson.fromJson(jsonArray.toString(), type);
            for (int i = 0; i < listOrigin.size(); i++) {
                if (TextUtils.isEmpty(listOrigin.get(i).getType())) {
                    resultData.add(listOrigin.get(i));
                } else if ("texture".equalsIgnoreCase(listOrigin.get(i).getType())) {
                    // 材质banner
                    resultData.add(listOrigin.get(i));
                } else if ("themeTab".equalsIgnoreCase(listOrigin.get(i).getType())) {
                    resultData.add(listOrigin.get(i));
                } else if ("themeDetail".equalsIgnoreCase(listOrigin.get(i).getType())) {
                    resultData.add(listOrigin.get(i));
                } else if ("bestWeekTopic".equalsIgnoreCase(listOrigin.get(i).getType())) {
                    // Best-week topic banners are kept only when DateUtil reports a weekend.
                    if (DateUtil.isWeekend()) {
                        resultData.add(listOrigin.get(i));
                    }
                } else if ("bestWeekTopic_result".equalsIgnoreCase(listOrigin.get(i).getType())) {
                    resultData.add(listOrigin.get(i));
                } else if ("first_purchase".equalsIgnoreCase(listOrigin.get(i).getType())) {
                    // First-purchase banners are dropped while the store-review check is true.
                    if (!AdUtils.checkIsStoreReview(com.obtetro.coloringbynumber.tools.Utils.getApp())) {
                        resultData.add(listOrigin.get(i));
                    }
                } else if ("theme_xbm".equalsIgnoreCase(listOrigin.get(i).getType()) || "theme_xbm_dy".equalsIgnoreCase(listOrigin.get(i).getType())) {
                    resultData.add(listOrigin.get(i));
                } else if ("mickey_ip_activity".equalsIgnoreCase(listOrigin.get(i).getType())) {
                    resultData.add(listOrigin.get(i));
                } else if ("promotion_app".equalsIgnoreCase(listOrigin.get(i).getType())) {
                    resultData.add(listOrigin.get(i));
                } else if ("group_qq".equalsIgnoreCase(listOrigin.get(i).getType())) {
                    resultData.add(listOrigin.get(i));
                } else if (userType == 1 && SocialConfigSPF.getShowSocialBanner() && "micro_social_v2".equalsIgnoreCase(listOrigin.get(i).getType())) {
                    resultData.add(listOrigin.get(i));
                } else if ("promotion_story".equalsIgnoreCase(listOrigin.get(i).getType())){
                    resultData.add(listOrigin.get(i));
                } else if ("display".equalsIgnoreCase(listOrigin.get(i).getType())) {
                    resultData.add(listOrigin.get(i));
                }
            }
        }

        // An empty result gets one default BannerBean, so callers always receive at least one
        // element.
        if (resultData.isEmpty()) {
            resultData.add(new BannerBean());
        }
        return resultData;
    }

    @Override
    public void getCategory(ServerDataCallBack callBack) {
        // Queries categories on the io thread and, on the first run, merges the bundled
        // localTemplateData.json into the template table before returning them.
        Observable.just("category")
                .map(s -> GreenDaoUtils.queryCategory())
                .map(serverCategories -> {
                    // 初始化本地表型数据
                    if (!GameConfig.isInitLocalData()) {
                        Gson gson = new Gson();
                        List<ImgInfo> listDefault = gson.fromJson(
                                Utils.getAssetJson(Utils.getApp(), "localTemplateData.json"),
                                new TypeToken<List<ImgInfo>>() {
                                }.getType());

                        List<ImgInfo> updateList = new LinkedList<>();
                        List<ImgInfo> insertList = new LinkedList<>();
                        // A template already stored under the same name keeps its row and takes
                        // only the asset's category; unknown names are inserted as parsed.
                        for (int i = 0; i < listDefault.size(); i++) {
                            ImgInfo info = GreenDaoUtils.queryTemplate(listDefault.get(i).getName());
                            if (info != null) {
                                info.setCategory(listDefault.get(i).getCategory());
                                updateList.add(info);
                            } else {
                                insertList.add(listDefault.get(i));
                            }
                        }
                        // 批量更新及插入
                        GreenDaoUtils.insertTemplate(updateList);
                        GreenDaoUtils.insertTemplate(insertList);

                        // 标识已经初始化
                        GameConfig.setInitLocalData(true);
                    }
                    return serverCategories;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ServerCategory>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(List<ServerCategory> serverCategories) {
                        if (callBack != null) {
                            // Runs on the main thread; a null callback drops the result.
                            callBack.onSuccess(serverCategories);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.getMessage();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getDeepLinkData(TemplateDataCallBack callBack) {
        // Fetches bonus data, discards entries already in the database, tags the rest as hidden
        // "type_bonus" items and inserts them, then reports success on the main thread even when
        // nothing new arrived.
        Api.getApiService().getFeatureData(NetUrlConfig.bonusData).toObservable()
                .map(featureBean -> {
                    List<ImgInfo> listData = featureBean.listData;
                    Iterator<ImgInfo> iterator = listData.iterator();
                    while (iterator.hasNext()) {
                        ImgInfo imgInfo = iterator.next();
                        if (GreenDaoUtils.isBonusExist(imgInfo)) {
                            // Removing through the iterator lets the list shrink during traversal
                            // without a ConcurrentModificationException.
                            iterator.remove();
                        } else {
                            imgInfo.setTypeId("type_bonus");
                            // 隐藏bonus数据
                            imgInfo.setIsHide(true);
                        }
                    }
                    if (listData.size() > 0) {
                        // 批量插入bonus数据
                        GreenDaoUtils.insertBonusData(listData);
                        return listData;
                    } else {
                        // When every item already existed, the mapper yields the empty list.
                        return listData;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ImgInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ImgInfo> list) {
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getServerData(TemplateDataCallBack callBack) {
        // A timestamp of 0 means nothing has been synced yet. Init data is fetched first and the
        // patch runs only after it succeeds. If init fails, callBack is notified of the failure.
        if (0 == GameConfig.getLatestTimestamp()) {
            // 先尝试初始化补丁
            ServerDataManger.getServerInitData(new TemplateDataCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFail() {
                    if (callBack != null) {
                        callBack.onFail();
                    }
                }

                @Override
                public void onSuccess() {
                    // Success continues into the patch chain with the same callback, so callBack
                    // hears only the patch outcome.
                    getPatchData(callBack);
                }
            }, mAppZone);
        } else {
            // 再执行补丁
            getPatchData(callBack);
        }
    }
}
