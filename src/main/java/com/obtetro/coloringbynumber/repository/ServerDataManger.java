/*
 * Pulls template data from the server with RxJava pipelines and writes it to the local database
 * through the four repos. A full init downloads a gzipped file, decompresses it, parses it with
 * Gson and stores it. A patch fetch pulls changes since a timestamp, and a separate request loads
 * the newbie pictures. Both the init and patch paths end in insertData, which reads the stored
 * latest timestamp to choose first-sync or incremental mode and saves the server's timestamp
 * afterwards. Results reach the caller only through TemplateDataCallBack onSuccess or onFail.
 */
package com.obtetro.coloringbynumber.repository;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.constant.SaleConstant;
import com.obtetro.coloringbynumber.database.BaseResponse;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ServerBean;
import com.obtetro.coloringbynumber.fragment.templateMainFragment.TemplateDataCallBack;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.RxHandleResult;
import com.obtetro.coloringbynumber.tools.Utils;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import io.reactivex.disposables.Disposable;

public class ServerDataManger {

    /**
     * Shared prefix of the init and patch endpoints below.
     */
    public static final String SERVER_BASE = "http://app.template.example";

    public static final String URL_DATA_INIT = SERVER_BASE + "/api/base/paintly/init";
    public static final String URL_PATCH = SERVER_BASE + "/api/base/paintly/resource";

    /**
     * Date-only formatter shared by checkImgIsNew. The default locale is read once when the class
     * loads, which is why the lint warning is suppressed.
     */
    public static @SuppressLint("ConstantLocale")
    final SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd",
            Locale.getDefault());

    /**
     * Map step of the init chain. It runs before the observeOn(mainThread) switch, so the database
     * writes happen off the main thread.
     */
    public static ServerBean handleInitNext(ServerBean serverBean) throws Exception {
        LogUtils.Loge("okhttp==init==onNext", "insert");
        insertData(serverBean);
        return serverBean;
    }

    /**
     * 根据生效时间判断图片是否为最近一天内的新图
     */
    public static void checkImgIsNew(ImgInfo imgInfo) {
        if (imgInfo == null) {
            return;
        }
        long today = System.currentTimeMillis();
        if (TextUtils.isEmpty(imgInfo.getActiveTime())) {
            return;
        }
        try {
            // Only the first 10 characters are parsed, giving local midnight of that day. At
            // 15:00, today's date is 15 hours back and yields 1, while yesterday's is 39 hours
            // back and yields 0. A shorter string or a parse failure lands in the empty catch and
            // leaves isNew unchanged.
            Date date = sd.parse(imgInfo.getActiveTime().substring(0, 10));
            if (date != null) {
                long time = date.getTime();
                if (time >= today - 24 * 60 * 60 * 1000) {
                    imgInfo.setIsNew(1);
                } else {
                    imgInfo.setIsNew(0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 解压初始化数据文件，返回解压后的文件路径
     */
    public static String disposeInitData(File initFile) throws Exception {
        // The output always goes to init1.json in the files directory, replacing any earlier copy.
        // Both streams are closed in finally.
        GZIPInputStream gzipInputStream = new GZIPInputStream(new FileInputStream(initFile));
        String filePath = Utils.getApp().getFilesDir().getAbsolutePath() + File.separator + "init1.json";
        FileOutputStream fos = new FileOutputStream(filePath);

        byte[] buffer = new byte[2048];
        int len;
        try {
            while (((len = gzipInputStream.read(buffer)) != -1)) {
                fos.write(buffer, 0, len);
            }
        } finally {
            gzipInputStream.close();
            fos.close();
        }
        // The source is deleted only after the copy finishes. A read or write error propagates
        // first and leaves the downloaded file in place.
        initFile.delete();
        return filePath;
    }

    /**
     * 从服务器获取新手专区的图片信息
     */
    public static void getNewBiePic(TemplateDataCallBack templateDataCallBack, String country, String language) {
        LogUtils.Loge("okhttp", "getNewBiePic");
        Api.getApiService()
                .getNewUpdateGroupData("http://api.inland.template.example/api/material/place/update", 0, 0, country, language).toObservable()
                .compose(RxHandleResult.handleResultMap())
                .map(imgInfoList -> {
                    if (imgInfoList != null && imgInfoList.size() > 0) {
                        List<ImgInfo> modifyList = new LinkedList<>();
                        List<ImgInfo> addList = new LinkedList<>();
                        // Reverses the list in place, so the write lists and their insertTemplate
                        // calls follow the reverse of the server's order.
                        Collections.reverse(imgInfoList);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String nowTime = simpleDateFormat.format(System.currentTimeMillis());
                        boolean isNewUser = GameConfig.isNewUserForNewPicInterface();
                        for (ImgInfo info : imgInfoList) {
                            ImgInfo imgInfo = GreenDaoUtils.queryTemplate(info.getName());
                            //然后判断数据库中是否存在我们需要重新处理的数据
                            if (imgInfo != null) {
                                imgInfo.setSaleType(SaleConstant.SALE_FREE);
                                imgInfo.setTypeId("type_0");
                                imgInfo.setWeight(info.getSequence());
                                // Existing rows keep their activeTime unless the new-user flag is
                                // still set. In that case they are restamped to now and rechecked.
                                if (isNewUser) {
                                    imgInfo.setActiveTime(nowTime);
                                    checkImgIsNew(imgInfo);
                                }
                                modifyList.add(imgInfo);
                            } else {
                                info.setSaleType(SaleConstant.SALE_FREE);
                                info.setWeight(info.getSequence());
                                info.setTypeId("type_0");
                                // New rows are stamped with the current time, and checkImgIsNew
                                // then marks them new because today's midnight is within 24 hours.
                                info.setActiveTime(nowTime);
                                info.setIsNewbiePic(true);
                                checkImgIsNew(info);
                                addList.add(info);
                            }
                        }
                        // The flag is cleared before the writes, so only the first successful call
                        // restamps existing rows.
                        GameConfig.setNewUserForNewPicInterface(false);
                        GreenDaoUtils.insertTemplate(modifyList);
                        GreenDaoUtils.insertTemplate(addList);
                    }
                    return 1;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    // The Disposable is not kept, so once subscribed the request cannot be
                    // cancelled from here.
                    @Override
                    public void onSubscribe(Disposable error) {

                    }

                    @Override
                    public void onNext(Integer ret) {
                        GameConfig.setInitNewBiePic(true);
                        if (templateDataCallBack != null) {
                            templateDataCallBack.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.Loge("okhttp==newbie", e.getMessage());
                        if (templateDataCallBack != null) {
                            templateDataCallBack.onFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 更新数据
     */
    public static void getPatchData(TemplateDataCallBack templateDataCallBack, String country, long timestamp) {
        LogUtils.Loge("okhttp", "getPatchData");
        Api.getApiService()
                .getPatchData(URL_PATCH,
                        country, timestamp,
                        "Android", "com.calvofen.by.number.paint.ly.pixel.art.cn",
                        "2.4.4", "paintly").toObservable()
                .compose(RxHandleResult.handleResult())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(ServerDataManger::insertAndReturn)
                .subscribe(new Observer<ServerBean>() {
                    @Override
                    public void onSubscribe(Disposable error) {

                    }

                    @Override
                    public void onNext(ServerBean data) {
                        LogUtils.Loge("okhttp==patch==onNext", "dataModify==" + data.checkDataModified() + "==timeStamp==" + data.getLatestTimestamp());
                        GameConfig.setLatestTimestamp(data.getLatestTimestamp());
                        if (templateDataCallBack != null) {
                            // On the very first patch response the caller is notified even if
                            // nothing changed. After that, onSuccess fires only when the server
                            // reports modified data.
                            if (GameConfig.isFirstInitServerRes()) {
                                GameConfig.setFirstInitServerRes(false);
                                templateDataCallBack.onSuccess();
                            } else if (data.checkDataModified()) {
                                templateDataCallBack.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.Loge("okhttp==patch==onError", e.getMessage());
                        if (templateDataCallBack != null) {
                            templateDataCallBack.onFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 从服务器获取数据接口
     */
    public static void getServerInitData(final TemplateDataCallBack templateDataCallBack, String country) {
        LogUtils.Loge("okhttp", "getServerInitData");
        Api.getApiService()
                .getInitData(URL_DATA_INIT,
                        country, "Android", "com.calvofen.by.number.paint.ly.pixel.art.cn",
                        "2.4.4", "paintly").toObservable()
                .compose(RxHandleResult.handleResultMap())
                .flatMap(serverUrl -> Api.getApiService().downloadFileFromNet(serverUrl.getResourceUrl()).toObservable())
                .map(body -> {
                    LogUtils.Loge("okhttp==init==onNext", "downLoadStart");
                    long length = body.contentLength();
                    try (InputStream inputStream = body.byteStream();
                         FileOutputStream fos = Utils.getApp().openFileOutput("init", Context.MODE_PRIVATE)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        while (((len = inputStream.read(buffer)) != -1)) {
                            fos.write(buffer, 0, len);
                        }
                    }
                    File apkFile = new File(Utils.getApp().getFilesDir().getAbsolutePath() + File.separator + "init");
                    // A content length of -1 means the size is unknown and skips the check. For
                    // example, 5000 expected against 4800 written throws.
                    if (length >= 0 && apkFile.length() != length) {
                        throw new RuntimeException("downLoad failed size not match");
                    }
                    String fileName = disposeInitData(apkFile);
                    if (TextUtils.isEmpty(fileName)) {
                        throw new RuntimeException("initialization file not found");
                    }
                    Gson gson = new Gson();
                    BaseResponse<ServerBean> serverBeanBaseResponse;
                    try (FileReader reader = new FileReader(fileName)) {
                        serverBeanBaseResponse = gson.fromJson(reader,
                                new TypeToken<BaseResponse<ServerBean>>() {
                                }.getType());
                    }
                    LogUtils.Loge("okhttp==init==onNext", "downLoadEnd");
                    // If the parsed JSON has no data field, this returns null. RxJava 2 map
                    // rejects a null with a NullPointerException, which goes to onError.
                    return serverBeanBaseResponse.data;
                }).map(ServerDataManger::handleInitNext)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ServerBean>() {
                    @Override
                    public void onSubscribe(Disposable error) {

                    }

                    @Override
                    public void onNext(ServerBean data) {
                        LogUtils.Loge("okhttp==init==onNext", data.getLatestTimestamp());
                        if (templateDataCallBack != null) {
                            templateDataCallBack.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.Loge("okhttp==init==onError", e.getMessage());
                        Toast.makeText(Utils.getApp(), "无可用网络,设置网络连接获取更多精美图片!", Toast.LENGTH_LONG).show();
                        if (templateDataCallBack != null) {
                            templateDataCallBack.onFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The mode is fixed once per batch: a stored timestamp of 0 makes all four repos bulk-insert.
     * The repos run in the order templates, languages, relations, categories.
     */
    public static void insertData(ServerBean serverBean) {
        boolean first = GameConfig.getLatestTimestamp() == 0;
        ImgInfoRepo.insertImgInfoData(serverBean.getTemplate(), first);
        LanguageRepo.insertLanguage(serverBean.getLanguage(), first);
        RelationRepo.insertRelation(serverBean.getRelation(), first);
        CategoryRepo.insertCategoryList(serverBean.getCategory(), first);
        //保存最新的时间戳
        GameConfig.setLatestTimestamp(serverBean.getLatestTimestamp());
    }

    /**
     * Map step of the patch chain. It does the same work as handleInitNext without the log line.
     */
    public static ServerBean insertAndReturn(ServerBean serverBean) throws Exception {
        insertData(serverBean);
        return serverBean;
    }

}
