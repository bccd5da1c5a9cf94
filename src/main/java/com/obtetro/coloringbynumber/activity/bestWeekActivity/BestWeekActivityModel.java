/*
 * Builds the best-of-week voting list and sends votes for it. getData starts an anonymous-token
 * request, fetches the week's vote info, and looks up each entry's template in the local GreenDao
 * store. If any template is missing, getTemplateData fetches it, caches it and re-ranks the whole
 * list by like count. Both paths put a header item (type 0) carrying the user count first and a
 * footer item (type 3) last. templateVote posts the anonymous token stored in preferences, and on
 * server code "6000" it saves the voted flag that later getData calls read. Every outcome reaches
 * the caller as CallBack.onSuccess or onFail.
 */
package com.obtetro.coloringbynumber.activity.bestWeekActivity;

import android.text.TextUtils;

import com.obtetro.coloringbynumber.base.CallBack;
import com.obtetro.coloringbynumber.database.BaseResponse;
import com.obtetro.coloringbynumber.database.BestWeekMultipleItem;
import com.obtetro.coloringbynumber.database.BestWeekVoteBean;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.TokenBean;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.net.NetUrlConfig;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.RxHandleResult;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BestWeekActivityModel implements BestWeekActivityContract.Model {

    @Override
    public void getData(CallBack<List<BestWeekMultipleItem>> callBack) {
        // Read once before the request. It decides whether the top-ranked cached item keeps type
        // 1, which happens only after a vote, or drops to type 2 like the rest.
        boolean isVote = SPFUtils.getBestWeekIsVote();
        // The token request runs on its own and is not waited for. Its result is only written to
        // preferences for templateVote, so the vote-info request below does not depend on it.
        getAnonymousToken();
        Api.getApiService()
                .getBestWeekVote(NetUrlConfig.voteInfo)
                .compose(RxHandleResult.handleResult())
                .subscribe(new Observer<BestWeekVoteBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BestWeekVoteBean bean) {
                        // Splits the server entries into templates already stored locally
                        // (cacheList) and ids that still have to be fetched (noCacheTemplateList).
                        List<String> noCacheTemplateList = new ArrayList<>();
                        List<ImgInfo> cacheList = new ArrayList<>();
                        // With null content, the callback gets onFail.
                        if (bean.content != null) {
                            List<BestWeekMultipleItem> result = new ArrayList<>();
                            for (int i = 0; i < bean.content.size(); i++) {
                                // Looks up the template by the entry's templateId. A null result
                                // means the template is not stored yet and must be downloaded.
                                ImgInfo imgInfo = GreenDaoUtils.queryTemplateById(bean.content.get(i).templateId);
                                if (imgInfo != null) {
                                    cacheList.add(imgInfo);
                                } else {
                                    noCacheTemplateList.add(String.valueOf(bean.content.get(i).templateId));
                                }
                            }
                            // When nothing is missing, cacheList has the same size and order as
                            // bean.content. So index i names the same entry in both lists, and the
                            // rank i+1 follows the server's order without sorting.
                            if (noCacheTemplateList.isEmpty()) {
                                for (int i = 0; i < cacheList.size(); i++) {
                                    // Only the first entry can be type 1. For example, with isVote
                                    // false, entries 0, 1 and 2 all end up as type 2.
                                    if (i == 0) {
                                        BestWeekMultipleItem item = new BestWeekMultipleItem(1,
                                                cacheList.get(i),
                                                bean.content.get(i).hotValue,
                                                bean.content.get(i).coverUrl,
                                                i+1);
                                        item.setWeekId(bean.content.get(i).weekId);
                                        if (!isVote) {
                                            item.setItemType(2);
                                        }
                                        result.add(item);
                                    } else {
                                        BestWeekMultipleItem item = new BestWeekMultipleItem(2,
                                                cacheList.get(i),
                                                bean.content.get(i).hotValue,
                                                bean.content.get(i).coverUrl,
                                                i+1);
                                        item.setWeekId(bean.content.get(i).weekId);
                                        result.add(item);
                                    }

                                }
                                // The header is added after the ranked items but inserted at index
                                // 0, so the ranks already set are not shifted.
                                BestWeekMultipleItem headerItem = new BestWeekMultipleItem(0);
                                headerItem.setUserNum(bean.userNum);
                                result.add(0, headerItem);
                                BestWeekMultipleItem footer = new BestWeekMultipleItem(3);
                                result.add(footer);
                                if (callBack != null) {
                                    callBack.onSuccess(result);
                                }
                            }else {
                                LogUtils.log("bestWeekNoCache");
                                // A single missing template sends the whole list through the
                                // network path. The ImgInfos already found are passed along so
                                // they are merged rather than fetched again.
                                getTemplateData(cacheList, noCacheTemplateList, bean, callBack);
                            }

                        } else if (callBack != null) {
                            callBack.onFail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callBack != null) {
                            callBack.onFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches the missing templates by id, merges them with the cached ones, and builds the ranked
     * list. Unlike the cached path, the order comes from sorting by likeNum in descending order,
     * and every entry gets type 2 no matter what the vote flag says.
     */
    private void getTemplateData(List<ImgInfo> result, List<String> noCacheList, BestWeekVoteBean bean, CallBack<List<BestWeekMultipleItem>> callBack) {
        boolean isVote = SPFUtils.getBestWeekIsVote();
        Api.getApiService()
                .getTemplateInfo(NetUrlConfig.templateDataUrl, noCacheList)
                .compose(RxHandleResult.handleResultMap())
                .map(new Function<List<ImgInfo>, List<BestWeekMultipleItem>>() {
                    @Override
                    public List<BestWeekMultipleItem> apply(List<ImgInfo> imgInfos) throws Exception {
                        // Appends the fetched templates to the caller's cached list. The merged
                        // order is therefore cached first and fetched after, which does not match
                        // the server order, so the list is sorted below.
                        result.addAll(imgInfos);
                        List<BestWeekMultipleItem> returnList = new ArrayList<>();
                        for (int i = 0; i < result.size(); i++) {
                            ImgInfo imgInfo = result.get(i);
                            // Matches each template to vote entries by id. A templateId that
                            // appears twice in content yields two items, and a template with no
                            // matching entry yields none.
                            for (int j = 0; j < bean.content.size(); j++) {
                                if (imgInfo.getId().longValue() == bean.content.get(j).templateId) {
                                    BestWeekMultipleItem item = new BestWeekMultipleItem(imgInfo,
                                            bean.content.get(j).hotValue,
                                            bean.content.get(j).coverUrl);
                                    item.setWeekId(bean.content.get(j).weekId);
                                    returnList.add(item);
                                }
                            }
                        }
                        // Stores the fetched templates locally so that a later getData can take
                        // the cached path.
                        GreenDaoUtils.insertTemplate(imgInfos);
                        Collections.sort(returnList, new Comparator<BestWeekMultipleItem>() {
                            @Override
                            public int compare(BestWeekMultipleItem o1, BestWeekMultipleItem o2) {
                                // Sorts by likeNum, highest first. For example, items with 30 and
                                // 50 likes come out as 50, then 30.
                                return o2.likeNum - o1.likeNum;
                            }
                        });
                        // Ranks are assigned from 1 only after sorting, so the rank matches the
                        // like order.
                        for (int i = 0; i < returnList.size(); i++) {
                            returnList.get(i).rank = i+1;
                            returnList.get(i).setItemType(2);
                        }
                        BestWeekMultipleItem headerItem = new BestWeekMultipleItem(0);
                        headerItem.setUserNum(bean.userNum);
                        returnList.add(0, headerItem);
                        BestWeekMultipleItem footer = new BestWeekMultipleItem(3);
                        returnList.add(footer);
                        return returnList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BestWeekMultipleItem>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<BestWeekMultipleItem> imgInfos) {
                        if (callBack != null) {
                            callBack.onSuccess(imgInfos);
                        }
                    }

                    // Failures here are logged and reported through onFail.
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.log(e.getMessage());
                        if (callBack != null) {
                            callBack.onFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void templateVote(long id, String weekId, CallBack<TokenBean> callBack) {
        Api.getApiService()
                .templateVote(NetUrlConfig.bestWeekVote, SPFUtils.getAnonymousToken(), id, weekId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // Any other code is reported through onFail.
                        if ("6000".equals(response.code)) {
                            // Persists the voted flag. Later getData calls then give the top item
                            // type 1, and the presenter passes true to bindData.
                            SPFUtils.setBestWeekIsVote(true);
                            if (callBack != null) {
                                // Success carries no TokenBean; callers get null.
                                callBack.onSuccess(null);
                            }
                        } else if (callBack != null) {
                            callBack.onFail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callBack != null) {
                            callBack.onFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getAnonymousToken() {
        // Form fields for the anonymous-token request: a bind id and the app's package name.
        Map<String, String> map = new HashMap<>(2);
        String deviceId = Utils.getDeviceIdString(Utils.getApp());
        // Uses the fixed value "paintly" as the bind id when no device id is available.
        map.put("bind-id", TextUtils.isEmpty(deviceId) ? "paintly" : deviceId);
        map.put("app-id", Utils.getApp().getPackageName());
        Api.getApiService()
                .getAnonymousToken(NetUrlConfig.anonymousToken, generateRequestBody(map))
                .compose(RxHandleResult.handleResult())
                .subscribe(new Observer<TokenBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(TokenBean tokenBean) {
                        // Saves the token that templateVote reads from preferences.
                        SPFUtils.setAnonymousToken(tokenBean.token);
                    }

                    // Errors are ignored, so any previously stored token stays in use.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Wraps a single string as a multipart/form-data request body.
     */
    private RequestBody generateRequestBody(String s) {
        return RequestBody.create(MediaType
                .parse("multipart/form-data"), s);
    }

    /**
     * Converts each form field into a multipart/form-data body. A null value becomes an empty
     * string, so every key still gets a part.
     */
    private Map<String, RequestBody> generateRequestBody(Map<String, String> params) {
        Map<String, RequestBody> requestBody = new HashMap<>();
        for (String key : params.keySet()) {
            requestBody.put(key, RequestBody.create(MediaType.parse("multipart/form-data"),
                    params.get(key) == null ? "" : params.get(key)));
        }
        return requestBody;
    }
}
