/*
 * Drives a theme screen: it asks ThemeActivityModel for the theme's items and shows a progress
 * bar, an error view or the bound list on the attached view, and it decides whether a theme is
 * unlocked. Unlock checks run in a fixed order: store-review mode first, then a stored free-period
 * end time with an optional list of free theme ids, then a Gson-encoded list of purchased theme
 * names in preferences, which addPurchaseTheme appends to. Sharing an image uses a cached file
 * named from the URL's md5 in an external-storage folder, and downloads and saves the image on an
 * IO thread first when that file is missing. View calls inside async callbacks are guarded by
 * isViewAttached because results can arrive after the view is gone.
 */
package com.obtetro.coloringbynumber.activity.themeActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.base.BasePresenter;
import com.obtetro.coloringbynumber.base.CallBack;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.ShareUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

public class ThemeActivityPresenter extends BasePresenter<ThemeActivityContract.View>
        implements ThemeActivityContract.Presenter {

    /**
     * Model that fetches theme items; it is created once in the constructor and reused for every
     * getData call.
     */
    public ThemeActivityModel mModel = null;

    public ThemeActivityPresenter() {
        mModel = new ThemeActivityModel();
    }

    @Override
    public void getData(String type) {
        // The progress bar shown here is hidden in both callbacks: on success before the items are
        // bound, on failure before the error view is shown.
        if (isViewAttached()) {
            getView().showProgressBar();
        }

        mModel.getData(type, new CallBack<List<ThemeMultipleItem>>() {
            @Override
            public void onSuccess(List<ThemeMultipleItem> themeMultipleItems) {
                if (isViewAttached()) {
                    getView().hideProgressBar();
                    getView().hideErrorView();
                    getView().bindData(themeMultipleItems);
                }
            }

            @Override
            public void onFail() {
                if (isViewAttached()) {
                    getView().hideProgressBar();
                    getView().showErrorView();
                }
            }
        });
    }

    @Override
    public void addPurchaseTheme(String themeName) {
        // Null or empty names are ignored, so no blank entry lands in the stored list.
        if (themeName == null || themeName.isEmpty()) {
            return;
        }

        Gson gson = new Gson();
        String purchaseJson = SPFUtils.getPurchasedThemeJson(Utils.getApp());
        List<String> purchasedTheme;
        // The stored value is a JSON array of names; when present it is decoded and the new name
        // appended, so adding a name that is already stored appends it a second time.
        if (purchaseJson != null && !purchaseJson.isEmpty()) {
            Gson gson1 = new Gson();
            purchasedTheme = gson1.fromJson(purchaseJson, new TypeToken<List<String>>() {
            }.getType());

            purchasedTheme.add(themeName);
        } else {
            purchasedTheme = new ArrayList<>();
            purchasedTheme.add(themeName);
        }

        // The whole list is re-encoded and written back, e.g. stored ["a"] plus "b" is saved as
        // ["a","b"].
        String json = gson.toJson(purchasedTheme);
        SPFUtils.setPurchasedThemeJson(Utils.getApp(), json);

        if (isViewAttached()) {
            getView().hidePurchaseTheme();
        }
    }

    /**
     * Returns true at the first rule that unlocks the theme; note that the free list is matched by
     * themeId while purchases are matched by the theme name.
     */
    @Override
    public boolean isPurchasedTheme(String theme, String themeId) {
        //商店审核
        if (AdUtils.checkIsStoreReview(Utils.getApp())) {
            return true;
        }
        //当前免费期
        String endTimeStr = SPFTopicUtils.getFreeThemeEndTime();
        if (!TextUtils.isEmpty(endTimeStr)) {
            // The end time is parsed as a long and compared with System.currentTimeMillis(); a
            // value of -1 unlocks every theme regardless of the clock.
            long endTime = Long.parseLong(endTimeStr);
            if (endTime == -1) {
                return true;
            } else {
                // Within the period, a missing free list unlocks all themes, otherwise only listed
                // ids do, e.g. list ["12","30"] unlocks id "30" but not "31"; after the period, or
                // for an unlisted id, control falls through to the purchase check.
                if (System.currentTimeMillis() < endTime) {
                    String freeThemeListStr = SPFTopicUtils.getFreeThemeList();
                    if (freeThemeListStr == null) {
                        return true;
                    } else {
                        Gson gson1 = new Gson();
                        List<String> freeThems = gson1.fromJson(freeThemeListStr, new TypeToken<List<String>>() {
                        }.getType());

                        for (String s : freeThems) {
                            if (!TextUtils.isEmpty(s) && s.equals(themeId)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        //权限验证是否购买
        if (theme == null || theme.isEmpty()) {
            // A blank name can never match a purchase, so the theme stays locked unless a free
            // rule above already returned true.
            return false;
        }

        String purchaseJson = SPFUtils.getPurchasedThemeJson(Utils.getApp());
        if (purchaseJson != null && !purchaseJson.isEmpty()) {
            Gson gson1 = new Gson();
            List<String> purchasedTheme = gson1.fromJson(purchaseJson, new TypeToken<List<String>>() {
            }.getType());
            // Matching is exact and case-sensitive against each stored name.
            for (int i = 0; i < purchasedTheme.size(); i++) {
                if (theme.equals(purchasedTheme.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null or empty URL does nothing; otherwise the share event is recorded before either the
     * cached or the download path runs.
     */
    public void shareImgToWx(Context context, String url, String themeName) {
        if (url == null || url.isEmpty()) {
            return;
        }

        EventUtils.recordThinkDataEvent(context, "theme_share", "theme_name", themeName);

        File outFile = getSaveShareFile(url);
        // An image already saved for this URL is shared at once, with no network access.
        if (outFile.exists()) {
            ShareUtils.shareWechatMoment(context, "", outFile.getPath(), "");
        } else {
            getView().showProgressBar();
            // Download and bitmap decoding run on the IO scheduler; only the resulting path is
            // delivered on the main thread, where the view and the share call are touched.
            Api.getApiService().downloadFileFromNet(url).toObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map((ResponseBody body) -> {
                        byte[] bytes = body.bytes();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                        // The file name is the URL's md5, so the same URL always maps to the same
                        // saved image.
                        String fileName = Utils.md5(url);
                        ShareUtils.saveImageToGallery(bitmap, fileName);

                        // The bitmap is only needed for saving, so it is recycled right after;
                        // decodeByteArray returns null for bytes it cannot decode, hence the
                        // check.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }

                        // The path is rebuilt from the same folder and md5 name that
                        // getSaveShareFile uses, so a later share of this URL finds the file and
                        // skips the download.
                        File appDir = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/");
                        File savedFile = new File(appDir, fileName + ".jpg");
                        return savedFile.getPath();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(String path) {
                            if (isViewAttached()) {
                                getView().hideProgressBar();

                                ShareUtils.shareWechatMoment(context, "", path, "");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the progress bar is hidden and nothing is shared.
                            if (isViewAttached()) {
                                getView().hideProgressBar();
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (isViewAttached()) {
                                getView().hideProgressBar();
                            }
                        }
                    });
        }
    }

    /**
     * Only builds the path; it neither creates the folder nor checks that the file exists.
     */
    public File getSaveShareFile(String url) {
        File appDir = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/");
        File outFile = new File(appDir, Utils.md5(url) + ".jpg");
        return outFile;
    }

    public void updateImgInfo(ImgInfo imgInfo) {
        GreenDaoUtils.updateTemplate(imgInfo);
    }

    /**
     * Sets hideTab in place on every item whose type is 3; null or empty lists and null entries
     * are skipped, and other types are left unchanged.
     */
    public void refreshFastTab(List<ThemeMultipleItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && list.get(i).getItemType() == 3) {
                list.get(i).hideTab = true;
            }
        }
    }
}
