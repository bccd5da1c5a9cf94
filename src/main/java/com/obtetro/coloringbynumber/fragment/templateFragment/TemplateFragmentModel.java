/*
 * Loads one page of pictures from the local database on an RxJava io thread and reports the result
 * on the Android main thread through a TemplateDataCallBack. Constructing the model also saves the
 * device time zone and country code, but only when none has been stored yet.
 */
package com.obtetro.coloringbynumber.fragment.templateFragment;

import android.text.TextUtils;

import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TemplateFragmentModel implements TemplateFragmentContract.Model {

    /**
     * Values that are already stored are never overwritten here, so later constructions keep the
     * first recorded zone even if the device settings change.
     */
    public TemplateFragmentModel() {

        // 未记录时区和地区时，记录当前值
        String lastTimeZone = SPFUtils.getAppTimeZone(PaintByNumberApplication.getInstance());

        String lastZone = SPFUtils.getAppZone(PaintByNumberApplication.getInstance());


        if (TextUtils.isEmpty(lastTimeZone)) {
            String currentTimeZone = TimeZone.getDefault().getID();
            SPFUtils.setAppTimeZone(PaintByNumberApplication.getInstance(), currentTimeZone);
        }

        if (TextUtils.isEmpty(lastZone)) {
            String currentZone = Utils.getCurrentCountryCode(PaintByNumberApplication.getInstance());
            SPFUtils.setAppZone(PaintByNumberApplication.getInstance(), currentZone);
        }

    }

    /**
     * Skips offset rows and returns at most TemplateConfig.LIMIT rows for the category; for
     * example, offset 0 returns the first page.
     */
    @Override
    public void getLocalData(int offset, String category, boolean isUpdateCategory, boolean hideFinishPic, TemplateDataCallBack<List<ImgInfo>> ImgInfoCallBack) {

        //获取服务器插入本地的图片信息
        Observable.just("")
                .map(s -> {
                    // The query result is copied into an ArrayList so it matches the observer's
                    // element type.
                    return new ArrayList<>(GreenDaoUtils.queryServerImg(offset, TemplateConfig.LIMIT, category, isUpdateCategory, hideFinishPic));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<ImgInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs as soon as subscribe is called, before the query
                        // starts, so onStart always comes before onSuccess or onFail.
                        if (ImgInfoCallBack != null) {
                            ImgInfoCallBack.onStart();
                        }
                    }

                    @Override
                    public void onNext(ArrayList<ImgInfo> list) {
                        if (ImgInfoCallBack != null) {
                            ImgInfoCallBack.onSuccess(list);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query is logged and reported through onFail; onNext is not
                        // called in that case.
                        LogUtils.Loge("CJY==feature", e.getMessage());
                        if (ImgInfoCallBack != null) {
                            ImgInfoCallBack.onFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


}
