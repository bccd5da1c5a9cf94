/*
 * Fetches one story's theme, turns its pictures into typed list items, and downloads and unpacks
 * the story's zip resources when their version changed. getStoryData drives the work on the io
 * scheduler. Its map step calls packageData, then downLoadZip, then refreshes each role item's
 * finish flag from the database, and the result is handed to the main thread. Any exception in
 * these steps publishes null instead. mDisposable and mZipCall are kept so onCleared can stop the
 * chain and cancel a zip download in progress.
 */
package com.obtetro.coloringbynumber.viewmodel;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.StoryMixData;
import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.jsonBean.RoleItemsBean;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class VMStoryDetail extends ViewModel {
    public Disposable mDisposable;

    public MutableLiveData<StoryMixData> mThemeBeanLiveData = new MutableLiveData<>();

    /**
     * Assigned by downLoadZip on the worker thread and read by onCleared on the main thread; it
     * stays null when the version check returns early.
     */
    public Call<ResponseBody> mZipCall;

    @WorkerThread
    private void downLoadZip(ThemeBean themeBean) throws Exception {
        // The version stored per theme is compared with the response, and equal values skip the
        // download. Example: stored 3 and response "3" return at once, while response "4"
        // downloads and, on success, stores 4. A non-numeric zipVersion throws
        // NumberFormatException and fails the whole load.
        int zipVersion = SPFUtils.getStoryZipVersion(themeBean.themeId);
        int respVersion = Integer.parseInt(themeBean.extra.zipVersion);
        if (respVersion == zipVersion) {
            return;
        }
        String zipUrl = themeBean.extra.zipUrl;
        mZipCall = Api.getApiService().downLoadZip(zipUrl);
        // execute blocks until the response arrives, which is why this method must run on a worker
        // thread; a null body aborts the load.
        ResponseBody body = mZipCall.execute().body();
        if (body == null) {
            throw new RuntimeException("");
        }

        // OkHttp reports -1 when the length is unknown, which turns the size check below off.
        long realSize = body.contentLength();

        byte[] buffer = new byte[2048];
        int len;
        InputStream inputStream = body.byteStream();

        // The zip and everything extracted from it go under a story folder in the app's private
        // files directory.
        File tmpFolder = new File(Utils.getApp().getFilesDir().getAbsolutePath() + File.separator + "story");
        if (!tmpFolder.exists()) {
            tmpFolder.mkdirs();
        }

        //保存至本地
        String zipPath = tmpFolder.getAbsolutePath() + File.separator + themeBean.themeId + ".zip";
        // closeableBody is the same body, listed here so the response is closed together with the
        // file even when a read throws.
        try (ResponseBody closeableBody = body;
             FileOutputStream fos = new FileOutputStream(zipPath)) {
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        }

        //解压
        File file = new File(zipPath);
        LogUtils.Loge("CJY==zipFile", "downLoadSize==" + file.length() + "==realSize" + realSize);
        // When a length is reported, a size that differs from it fails the whole load before the
        // version is saved.
        if (!file.exists() || (realSize >= 0 && file.length() != realSize)) {
            throw new RuntimeException("");
        }
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file))) {


            // Every extracted file must keep this canonical prefix. Entries whose canonical target
            // lands outside it, such as names that climb with .., are skipped.
            String basePath = new File(file.getParent()).getCanonicalPath() + File.separator;
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String name = zipEntry.getName();
                File zFile = new File(file.getParent() + File.separator + name);
                if (name.startsWith("__MAC")) {
                    continue;
                }
                if (!zFile.getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
                // File entries are written straight to their path, so their parent folder must
                // already exist from an earlier directory entry, or FileOutputStream throws and
                // the load fails.
                if (zipEntry.isDirectory()) {
                    zFile.mkdirs();
                    continue;
                }
                try (FileOutputStream fos2 = new FileOutputStream(zFile)) {
                    int len2;
                    byte[] buffer2 = new byte[1024];
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies exactly one entry.
                    while ((len2 = zipInputStream.read(buffer2)) != -1) {
                        fos2.write(buffer2, 0, len2);
                    }
                    fos2.flush();
                }
            }
        }

        // The version is stored only after extraction finishes, so a failure anywhere above keeps
        // the old version and the next load tries the download again. The extracted files stay and
        // only the archive is removed.
        file.delete();
        SPFUtils.setStoryZipVersion(themeBean.themeId, respVersion);
    }

    /**
     * 封装数据
     *
     * @param themeBean themeBean
     * @return List of <ThemeMultipleItem>
     */
    private List<ThemeMultipleItem> packageData(ThemeBean themeBean) {
        // -1 means no ratio. Any positive value sends every picture to view type 9 below.
        float aspectRatio = -1f;

        if (themeBean.pic.size() > 0) {
            if (!TextUtils.isEmpty(themeBean.pic.get(0).getProportion())) {
                String[] strings = themeBean.pic.get(0).getProportion().split(":");
                // The ratio is the second number divided by the first. Example: "3:4" gives 4 / 3,
                // about 1.33. A value without a colon or with non-numeric parts throws and fails
                // the load.
                aspectRatio = Integer.parseInt(strings[1]) / (float) Integer.parseInt(strings[0]);
            }
            // Each picture gets the theme id, the type_theme tag and the header styling copied in
            // before the whole list is written to the template table.
            for (int i = 0; i < themeBean.pic.size(); i++) {
                themeBean.pic.get(i).setTypeId("type_theme");
                themeBean.pic.get(i).setThemeId(themeBean.themeId);

                themeBean.pic.get(i).setSaleType(themeBean.pic.get(i).getAndroid_saleType());
                themeBean.pic.get(i).setContentColor(themeBean.header.contentColor);
                themeBean.pic.get(i).setIntroduceBg_top(themeBean.header.introduceBg_top);
                themeBean.pic.get(i).setIntroduceBg_bottom(themeBean.header.introduceBg_bottom);
                themeBean.pic.get(i).setIntroduceBg_color(themeBean.header.introduceBg_color);
                themeBean.pic.get(i).setContinue_btn_color(themeBean.header.continue_btn_color);
                if (!TextUtils.isEmpty(themeBean.pic.get(i).getIntroduce())) {
                    themeBean.pic.get(i).setIsShowIntroduce(true);
                }
            }
            GreenDaoUtils.insertThemeToTemplate(themeBean.pic);
        }


        // The list is rebuilt from the database by id, so pictures not found there drop out and
        // the rest carry their stored state.
        List<ImgInfo> tmp = new ArrayList<>();
        for (int i = 0; i < themeBean.pic.size(); i++) {
            ImgInfo bean = GreenDaoUtils.queryStoryTemplateById(themeBean.pic.get(i).getId());
            if (bean != null) {
                tmp.add(bean);
            }
        }
        themeBean.pic.clear();
        themeBean.pic = tmp;
        List<ThemeMultipleItem> list = new ArrayList<>();
        // The header item, view type 1, is always the first entry, even when no picture survives.
        themeBean.header.themeId = themeBean.themeId;
        ThemeMultipleItem headerAndPic = new ThemeMultipleItem(1,
                themeBean.header, themeBean.pic_info);
        headerAndPic.actionUrl = themeBean.extra.actionUrl;
        list.add(headerAndPic);
        if (themeBean.pic != null && themeBean.pic.size() > 0) {
            for (ImgInfo bean : themeBean.pic) {
                // A second lookup by name and the type_theme tag; only pictures found this way are
                // added.
                ImgInfo imgInfo = GreenDaoUtils.queryTemplate(bean.getName(), "type_theme");
                if (imgInfo != null) {
                    if (aspectRatio > 0f) {
                        ThemeMultipleItem multipleItem = new ThemeMultipleItem(9, imgInfo);
                        multipleItem.aspectRatio = aspectRatio;
                        list.add(multipleItem);
                        continue;
                    }
                    // Without a ratio, the shape picks the view type: A_0 gives 5, A_1 or A_2
                    // gives 6, B_0 gives 7, and B_1 or B_2 gives 8. Any other shape adds nothing.
                    if ("A_0".equals(imgInfo.getShape())) {
                        list.add(new ThemeMultipleItem(5, imgInfo));
                    }
                    if ("A_1".equals(imgInfo.getShape()) || "A_2".equals(imgInfo.getShape())) {
                        list.add(new ThemeMultipleItem(6, imgInfo));
                    }
                    if ("B_0".equals(imgInfo.getShape())) {
                        list.add(new ThemeMultipleItem(7, imgInfo));
                    }
                    if ("B_1".equals(imgInfo.getShape()) || "B_2".equals(imgInfo.getShape())) {
                        list.add(new ThemeMultipleItem(8, imgInfo));
                    }
                }
            }
        }
        return list;
    }

    public void getStoryData(String pkgId) {
        Api.getApiService()
                .getStoryData(pkgId)
                .toObservable()
                .map(themeBean -> {
                    StoryMixData storyMixData = new StoryMixData();
                    storyMixData.themeBean = themeBean;
                    storyMixData.themeMultipleItemList = packageData(themeBean);
                    // packageData runs first, so its database writes remain even if the download
                    // then throws and the result is dropped.
                    downLoadZip(themeBean);
                    for (RoleItemsBean roleItem : themeBean.extra.roleItems) {
                        ImgInfo userWork = GreenDaoUtils.queryTemplate(roleItem.getName());
                        if (userWork != null) {
                            // A role counts as finished here only when its template's painted
                            // state is 2, a different test from markPicFinished on the cover
                            // screen.
                            roleItem.setIsPicFinish(userWork.getIsPainted() == 2);
                        }
                    }
                    return storyMixData;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StoryMixData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(StoryMixData responseCloud) {
                        mThemeBeanLiveData.setValue(responseCloud);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The message may be null. The Throwable itself is not passed on, and
                        // observers only see the null value.
                        LogUtils.Loge("CJY==zip", e.getMessage());
                        mThemeBeanLiveData.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void onCleared() {
        super.onCleared();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // Cancelling the call also stops a download that is already reading from the network
        // inside the map step.
        if (mZipCall != null) {
            mZipCall.cancel();
        }
    }
}
