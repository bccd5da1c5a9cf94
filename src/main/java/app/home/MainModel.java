/*
 * Supplies the home screen's data from the local GreenDao store, a bundled asset, preferences and
 * the network. The constructor settles a time zone and a channel, saving defaults when none are
 * stored, and the download calls receive those values. Category loading queries the database on an
 * IO thread, seeds bundled templates once through DataLoadMapper and delivers on the main thread,
 * while refreshData makes sure a latest timestamp exists, then optionally downloads newbie
 * pictures before the main data download. checkDailyEvents posts at most one popup event per call
 * through EventBus, and getBanners filters the saved banner JSON for the current channel.
 */
package app.home;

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

import app.prefs.ActivationUtils;
import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.ChannelUtils;
import app.prefs.DateUtil;
import app.prefs.GameConfigSpf;
import app.prefs.LogUtils;
import app.prefs.ReminderPrefs;
import app.prefs.SocialPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import io.reactivex.Observer;
import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import api.ApiClient;
import api.ApiConstants;

import download.DownloadUtils;

public class MainModel implements MainContract.Model {

    /**
     * Application context from AppUtils, used for the reminder and click-area preferences in
     * checkDailyEvents.
     */
    private Context context;
    /**
     * Day key formatter; checkDailyEvents compares its yyyy-MM-dd output with stored day strings
     * case-insensitively, so calls on the same day give equal keys.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Saved app time zone ID, or the device default ID on first run; only the newbie picture
     * download receives it.
     */
    private String timeZone;

    /**
     * Saved app zone value, or the AppUtils default zone on first run; passed to the timestamp,
     * newbie and data downloads.
     */
    private String channel;

    /**
     * Reads both values from preferences; an empty value is replaced by a default and saved back,
     * so later instances and later runs read the same value instead of recomputing it.
     */
    public MainModel() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        context = AppUtils.getContext();

        timeZone = AppPreferences.getAppTimeZone(PaintByNumberApplication.getInstance());

        channel = AppPreferences.getAppZone(PaintByNumberApplication.getInstance());

        if (TextUtils.isEmpty(timeZone)) {
            timeZone = TimeZone.getDefault().getID();
            AppPreferences.setAppTimeZone(PaintByNumberApplication.getInstance(), timeZone);
        }

        if (TextUtils.isEmpty(channel)) {
            channel = AppUtils.getDefaultZone(PaintByNumberApplication.getInstance());
            AppPreferences.setAppZone(PaintByNumberApplication.getInstance(), channel);
        }
    }

    /**
     * The query result passes through DataLoadMapper, which inserts bundled templates the first
     * time, then reaches the callback on the main thread. A null callback drops the list, and on
     * an error the callback is not called at all.
     */
    @Override
    public void loadCategories(CategoryCallback loadCallback) {
        // The emitted string is never read; it only gives the chain one item so the database query
        // runs inside map on the IO scheduler.
        Observable.just("category")
                .map(o -> {
                    List<ServerCategory> categoryList = GreenDaoUtils.queryCategory();
                    return categoryList;
                })
                .map(new DataLoadMapper(MainModel.this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ServerCategory>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<ServerCategory> categoryList) {
                        if (loadCallback != null) {
                            loadCallback.onCategoriesLoaded(categoryList);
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

    /**
     * The fetch and the filtering both run on the IO scheduler, and l, which may be null, hears
     * onSuccess or onFailure on the main thread. Entries already stored are removed and the rest
     * are tagged and inserted, so five fetched entries of which two exist leave three to insert.
     */
    @Override
    public void loadBonusData(LoadCallback l) {
        ApiClient.getInstance().fetchBonus(ApiConstants.BONUS)
                .map(response -> {
                    List<ImgInfo> list = response.listData;
                    // An explicit iterator lets entries be removed during the walk; removing
                    // through the list inside a for-each loop would throw
                    // ConcurrentModificationException.
                    Iterator<ImgInfo> imgInfoIterator = list.iterator();
                    while (imgInfoIterator.hasNext()) {
                        ImgInfo imgInfo = imgInfoIterator.next();
                        if (GreenDaoUtils.isBonusExist(imgInfo)) {
                            imgInfoIterator.remove();
                            continue;
                        }
                        // The type_bonus id matches the key MainPresenter passes to BonusFragment,
                        // and new bonus images are stored hidden.
                        imgInfo.setTypeId("type_bonus");
                        imgInfo.setIsHide(true);
                    }
                    if (list.size() > 0) {
                        GreenDaoUtils.insertBonusData(list);
                        return list;
                    }
                    // When every entry was already stored, the empty list is returned and nothing
                    // is inserted.
                    return list;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ImgInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Success is reported even when every entry was filtered out and nothing was
                    // inserted.
                    @Override
                    public void onNext(List<ImgInfo> imgInfos) {
                        if (l != null) {
                            l.onSuccess();
                        }
                    }

                    // Any exception from the fetch or from the mapping step, such as a failed
                    // insert, ends here.
                    @Override
                    public void onError(Throwable e) {
                        if (l != null) {
                            l.onFailure();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void refreshData(LoadCallback l) {
        // A saved timestamp of 0 means the latest timestamp was never fetched, so it is fetched
        // before any data download. If that fetch fails, l is notified of the failure.
        if (GameConfigSpf.getLatestTimestamp() == 0) {
            // The timestamp request gets the channel; on success the chain continues through
            // fetchThenNotify into fetchData, which reads the timestamp from GameConfigSpf again
            // rather than receiving it.
            DownloadUtils.fetchLatestTimestamp(new LoadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    fetchThenNotify(MainModel.this, l);
                }

                @Override
                public void onFailure() {
                    if (l != null) {
                        l.onFailure();
                    }
                }
            }, channel);
        } else {
            fetchData(l);
        }
    }

    /**
     * Calls the given model's private fetchData; the anonymous callback in refreshData uses it to
     * continue the download chain with the same callback l.
     */
    public static void fetchThenNotify(MainModel model, LoadCallback l) {
        model.fetchData(l);
    }

    /**
     * Returns the model's channel field; the callbacks inside fetchData read the channel through
     * it.
     */
    public static String getChannel(MainModel model) {
        return model.channel;
    }

    /**
     * Newbie pictures are downloaded first only when preferences enable them and they are not yet
     * initialized. The data download follows in both the success and the failure path, so a newbie
     * failure does not stop it, and l is handed only to the data download.
     */
    private void fetchData(LoadCallback l) {
        if (!GameConfigSpf.isInitNewBiePic() && AppPreferences.getStartNewbiePic()) {
            DownloadUtils.downloadNewbiePics(new LoadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    DownloadUtils.downloadData(l, getChannel(MainModel.this), GameConfigSpf.getLatestTimestamp());
                }

                @Override
                public void onFailure() {
                    DownloadUtils.downloadData(l, getChannel(MainModel.this), GameConfigSpf.getLatestTimestamp());
                }
            }, timeZone, channel);
        } else {
            // Without the newbie step, the data download starts at once with the channel and the
            // saved timestamp.
            DownloadUtils.downloadData(l, channel, GameConfigSpf.getLatestTimestamp());
        }
    }

    /**
     * MainPresenter.start calls this. At most one of three popups is requested, in priority order:
     * the 1020 event, then a rate or story reminder shown at most once per day, then on the first
     * call of a new day a best-week or diamond event, each posted as a MessageEvent code.
     */
    @Override
    public void checkDailyEvents() {
        // DateFormat.format(Object) accepts the Long millis as a Number and yields today's key.
        String dateString = dateFormat.format(System.currentTimeMillis());
        String lastDate = GreenDaoUtils.queryAppInfoBean().getDownLoadNetDataDate();
        boolean hasShowBestWeekWindow = AppPreferences.getBestWeekWindow();
        boolean showDiamond = ActivationUtils.isEnabled() && ActivationUtils.isDiamondEnabled();
        boolean isClickRateButton = ReminderPrefs.isClickRateButton(context);
        boolean isStoryButton = GameConfigSpf.getStoryHomePopEnabled();
        int popupCt1 = 0;
        int popupCt2 = 0;
        UserPropertyBean userPropertyBean = GreenDaoUtils.queryUserPropertyBean();
        // Needs at least three open days, more than one finished picture and the join-us flag
        // still false; for example open_day 3 with pic_finished 2 posts 1020, while pic_finished 1
        // does not.
        if (userPropertyBean.getOpen_day() >= 3 && userPropertyBean.getPic_finished() > 1 && !GameConfigSpf.getHasShowJoinUsWindow()) {
            EventBus.getDefault().post(new MessageEvent<>(1020));
            popupCt1 = 1;
        }
        // The very first open only clears the first-open flag, so reminder popups can start from
        // the second open.
        if (AppPreferences.getFirstOpen(context)) AppPreferences.setFirstOpen(context, false);
        else {
            // When the last popup date differs from today the shown flag is cleared, which allows
            // one reminder per day.
            if (!dateString.equalsIgnoreCase(ReminderPrefs.getLastPopupDate(context)))
                ReminderPrefs.setPopupShown(context, false);
            boolean goodbye = ReminderPrefs.isPopupShown(context);
            // The reminder needs no 1020 popup in this call, none shown today, diamond off, the
            // best-week flag false, and the rate or story option on. Rate wins when both are on:
            // it posts 1011, otherwise 1022 is posted.
            if (popupCt1 == 0 && !goodbye && !showDiamond && !hasShowBestWeekWindow && (isClickRateButton || isStoryButton)) {
                ReminderPrefs.setPopupShown(context, true);
                ReminderPrefs.setLastPopupDate(context, dateString);
                if (isClickRateButton) EventBus.getDefault().post(new MessageEvent<>(1011));
                else EventBus.getDefault().post(new MessageEvent<>(1022));
                popupCt2 = 1;
            }
        }
        // An empty stored date just records today, so the new-day branch cannot run until a later
        // day.
        if (TextUtils.isEmpty(lastDate)) {
            GreenDaoUtils.queryAppInfoBean().setDownLoadNetDataDate(dateString);
        } else if (!lastDate.equalsIgnoreCase(dateString)) {
            // Exceptions in this block are caught and ignored, so a failing step skips the
            // remaining steps without any report.
            try {
                GreenDaoUtils.queryAppInfoBean().setDownLoadNetDataDate(dateString);
                AppPreferences.setHasExpandClickArea(context, false);
                // A stored click-area value of -1 is not copied into the count.
                if (AppPreferences.getExpandClickArea(context) != -1)
                    AppPreferences.setExpandClickAreaCount(context, AppPreferences.getExpandClickArea(context));
                // The best-week or diamond event is posted only when neither earlier popup fired
                // in this call; the best-week flag takes priority and is marked finished before
                // 1005 is posted.
                if (popupCt1 == 0 && popupCt2 == 0) {
                    if (hasShowBestWeekWindow) {
                        AppPreferences.setBestWeekWindowFinish(true);
                        EventBus.getDefault().post(new MessageEvent<>(1005, "popview_1"));
                    } else if (showDiamond) EventBus.getDefault().post(new MessageEvent<>(1010));
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Picks the array named by the current channel under the banner object, falls back to
     * new_default when that array is empty or missing, then keeps banners whose type is blank or
     * on a fixed list of accepted types. The result is never empty: with nothing kept it holds one
     * default BannerBean.
     */
    @Override
    public List<BannerBean> getBanners() {
        List<BannerBean> bannerBeans;
        List<BannerBean> bannerBeanList = new ArrayList<>();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        // The social banner is eligible only for community type 1, and also needs the
        // show-social-banner preference.
        boolean toShowSocialBanner = SocialPrefs.getUserCommunityType() == 1;
        try {
            String s2 = AppPreferences.getBannerJson(PaintByNumberApplication.getInstance());
            if (!TextUtils.isEmpty(s2)) {
                jsonObject = new JSONObject(s2);
                jsonObject = jsonObject.getJSONObject("banner");
                jsonArray = jsonObject.getJSONArray(ChannelUtils.getChannel(PaintByNumberApplication.getInstance()));
                if (TextUtils.isEmpty(jsonArray.toString()) || jsonArray.length() <= 0) {
                    jsonArray = jsonObject.getJSONArray("new_default");
                }
            }
        } catch (Exception e) {
            // jsonObject holds the last object read successfully, so new_default is tried there;
            // if the stored text did not parse, jsonArray stays null and only the default
            // BannerBean is returned.
            LogUtils.log("CJY==banner==", e.getMessage());
            try {
                if (jsonObject != null) {
                    jsonArray = jsonObject.getJSONArray("new_default");
                }
            } catch (Exception ex) {
                LogUtils.log("CJY==banner==", ex.getMessage());
            }
        }

        if (jsonArray != null) {
            // The anonymous TypeToken subclass keeps the generic List<BannerBean> type, which Gson
            // needs to build BannerBean elements.
            bannerBeans = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<BannerBean>>() {
            }.getType());
            // Unknown types are dropped. bestWeekTopic is kept only on weekends, first_purchase
            // only when ChannelUtils reports neither disabled nor restricted, and micro_social_v2
            // only under the social conditions; for example types texture, other and bestWeekTopic
            // on a weekday keep only texture.
            for (int i = 0; i < bannerBeans.size(); ++i) {
                if (!TextUtils.isEmpty(bannerBeans.get(i).getType())) {
                    if ("texture".equalsIgnoreCase(bannerBeans.get(i).getType())) {
                        bannerBeanList.add(bannerBeans.get(i));
                    } else if ("themeTab".equalsIgnoreCase(bannerBeans.get(i).getType())) {
                        bannerBeanList.add(bannerBeans.get(i));
                    } else if ("themeDetail".equalsIgnoreCase(bannerBeans.get(i).getType())) {
                        bannerBeanList.add(bannerBeans.get(i));
                    } else if ("bestWeekTopic".equalsIgnoreCase(bannerBeans.get(i).getType())) {
                        if (DateUtil.isWeekend()) {
                            bannerBeanList.add(bannerBeans.get(i));
                        }
                    } else if ("bestWeekTopic_result".equalsIgnoreCase(bannerBeans.get(i).getType())) {
                        bannerBeanList.add(bannerBeans.get(i));
                    } else if ("first_purchase".equalsIgnoreCase(bannerBeans.get(i).getType())) {
                        if (!ChannelUtils.isDisabled()) {
                            if (!ChannelUtils.isChannelRestricted(AppUtils.getContext())) {
                                bannerBeanList.add(bannerBeans.get(i));
                            }
                        }
                    } else if ("theme_xbm".equalsIgnoreCase(bannerBeans.get(i).getType())) {
                        bannerBeanList.add(bannerBeans.get(i));
                    } else if ("theme_xbm_dy".equalsIgnoreCase(bannerBeans.get(i).getType())) {
                        bannerBeanList.add(bannerBeans.get(i));
                    } else if ("mickey_ip_activity".equalsIgnoreCase(bannerBeans.get(i).getType())) {
                        bannerBeanList.add(bannerBeans.get(i));
                    } else if ("promotion_app".equalsIgnoreCase(bannerBeans.get(i).getType())) {
                        bannerBeanList.add(bannerBeans.get(i));
                    } else if ("group_qq".equalsIgnoreCase(bannerBeans.get(i).getType())) {
                        bannerBeanList.add(bannerBeans.get(i));
                    } else if (toShowSocialBanner && SocialPrefs.getShowSocialBanner() && "micro_social_v2".equalsIgnoreCase(bannerBeans.get(i).getType())) {
                        bannerBeanList.add(bannerBeans.get(i));
                    } else if ("promotion_story".equalsIgnoreCase(bannerBeans.get(i).getType())) {
                        bannerBeanList.add(bannerBeans.get(i));
                    } else if ("display".equalsIgnoreCase(bannerBeans.get(i).getType())) {
                        bannerBeanList.add(bannerBeans.get(i));
                    }
                } else {
                    bannerBeanList.add(bannerBeans.get(i));
                }
            }
        }
        if (bannerBeanList.isEmpty()) {
            bannerBeanList.add(new BannerBean());
        }
        return bannerBeanList;
    }

    /**
     * The body runs only while isInitLocalData is false: each entry of the bundled
     * localTemplateData.json that already exists by name is reused from the database with the
     * asset's category, and new entries are inserted as read. The flag is set only after both
     * inserts, so an exception leaves it false and the work is retried on the next load; result is
     * returned unchanged.
     */
    private List insertLocalTemplates(List result) throws Exception {
        if (!GameConfigSpf.isInitLocalData()) {
            List<ImgInfo> imgInfoList = new Gson().fromJson(AppUtils.readAssetFile(AppUtils.getContext(), "localTemplateData.json"), new TypeToken<List<ImgInfo>>() {
            }.getType());
            List<ImgInfo> list = new LinkedList<>();
            List<ImgInfo> list1 = new LinkedList<>();
            for (int i = 0; i < imgInfoList.size(); ++i) {
                ImgInfo imgInfo = GreenDaoUtils.queryTemplate(imgInfoList.get(i).getName());
                if (imgInfo != null) {
                    imgInfo.setCategory(imgInfoList.get(i).getCategory());
                    list.add(imgInfo);
                } else {
                    list1.add(imgInfoList.get(i));
                }
            }
            GreenDaoUtils.insertTemplate(list);
            GreenDaoUtils.insertTemplate(list1);
            GameConfigSpf.setInitLocalData(true);
        }
        return result;
    }

    /**
     * Lets DataLoadMapper.apply, which declares no checked exception, call insertLocalTemplates; a
     * checked exception is rethrown unchanged through sneakyThrow, so RxJava routes it to the
     * subscriber's onError.
     */
    public List ensureTemplates(List list) {
        try {
            insertLocalTemplates(list);
            return list;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the exception object is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
