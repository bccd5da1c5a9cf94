/*
 * Loads the story cover list from the network and publishes it through LiveData after marking
 * which role pictures the user has already finished. In initData the request runs on the io
 * scheduler, and markPicFinished checks each role item against the local database on that same
 * background thread. The result then reaches observers on the main thread. A failure publishes
 * null instead, so observers must read null as an error.
 */
package com.obtetro.coloringbynumber.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.jsonBean.RoleItemsBean;
import com.obtetro.coloringbynumber.jsonBean.StoryCover;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.net.NetUrlConfig;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

public class VMStoryCover extends ViewModel {
    public Disposable mDisposable;

    public MutableLiveData<StoryCover> mStoryCoverLiveData = new MutableLiveData<>();


    /**
     * Static and used inside the map step, so its per-item database queries stay off the main
     * thread. A role with no stored work keeps its current flag. A stored work sets the flag true
     * only when getIsFinished returns 1, and false for any other value.
     */
    public static StoryCover markPicFinished(StoryCover storyCover) throws Exception {
        for (StoryCover.StoryBean storyBean : storyCover.getStory()) {
            for (RoleItemsBean roleItem : storyBean.getRoleItems()) {
                UserWork userWork = GreenDaoUtils.queryUserWorkByName(roleItem.getName());
                if (userWork != null) {
                    roleItem.setIsPicFinish(userWork.getIsFinished() == 1);
                }
            }
        }
        return storyCover;
    }

    public void initData() {
        Api.getApiService()
                .getStoryCover(NetUrlConfig.storyUrl)
                .toObservable()
                .subscribeOn(Schedulers.io())
                .map(VMStoryCover::markPicFinished)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StoryCover>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(StoryCover responseCloud) {
                        mStoryCoverLiveData.setValue(responseCloud);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mStoryCoverLiveData.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Still null when onCleared runs before initData has subscribed.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
