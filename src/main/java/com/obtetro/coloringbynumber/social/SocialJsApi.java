/*
 * Bridges a DWebView page and the native app in both directions. Native code calls the page's
 * "invokeJs" and "loadUrl" handlers, and the page calls the @JavascriptInterface methods.
 * invokeUnitySync parses each message as JSON into a SocialBean and dispatches on its action.
 * "doPaint" looks up a template in the local database off the main thread and opens the painting
 * screen, or asks SocialWebFragment for an online lookup if that fails. The isImgFindingPic flag
 * makes invokeUnitySync ignore messages while a lookup is pending.
 */
package com.obtetro.coloringbynumber.social;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.logIn.LogInActivity;
import com.obtetro.coloringbynumber.logIn.ServerSPF;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import io.reactivex.Observer;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.net.URLDecoder;

import wendu.dsbridge.CompletionHandler;

import wendu.dsbridge.DWebView;

public class SocialJsApi {

    public DWebView mDWebView;

    public Activity mContext;

    public SocialWebFragment socialWebFragment;

    public Gson gson=new Gson();

    /**
     * Set when a "doPaint" lookup starts. It is cleared when a local template is found or when
     * finishFindingPic is called.
     */
    public boolean isImgFindingPic;

    public SocialJsApi(DWebView DWebView, Activity activity,SocialWebFragment socialWebFragment) {
        this.mDWebView = DWebView;
        this.mContext=activity;
        this.socialWebFragment=socialWebFragment;
    }

    /**
     * 调用Web的相关方法
     */
    public void invokeJs(int what){
        if(mDWebView!=null){
            LogUtils.Loge("CJY==social",what);
            // A value of 0 is sent and recorded as 1, so the page never receives 0 from here.
            if(what==0){
                what=1;
            }
            EventUtils.recordThinkDataEvent(mContext,"UserVisit","social_open_type",what);
            mDWebView.callHandler("invokeJs",new Object[]{what});
        }
    }

    private void printLog(Object o){
        LogUtils.Loge("CJY==social",o);
    }


    public void loadUrl(String url){
        if(mDWebView!=null){
            mDWebView.callHandler("loadUrl",new Object[]{url});
        }
    }

    /**
     * Web异步调用
     */
    @JavascriptInterface
    public void invokeUnityAsync(Object msg, CompletionHandler < String > handler) {
        // Echoes the message back to the page as a string through the completion handler.
        handler.complete(msg.toString());
    }

    /**
     * Web同步调用
     */
    @JavascriptInterface
    public void invokeUnitySync(Object msg) {
        printLog("invokeUnitySync=="+msg);
        //如果正在查找图纸中
        if(isImgFindingPic){
            // While a lookup is pending, every action is dropped here, including "backGame" and
            // "userLogin".
            return;
        }
        try {
            // Malformed JSON, a missing data object or a decoding error all throw inside this try
            // and are swallowed by the empty catch at the end.
            SocialBean socialBean=gson.fromJson(msg.toString(),SocialBean.class);
            final String action=socialBean.getAction();
            final SocialBean.DataBean data = socialBean.getData();
            if(mContext!=null){
                //返回游戏，记录离开社区事件
                if("backGame".equalsIgnoreCase(action)){
                    EventUtils.recordThinkDataEvent(mContext,"CommunityOut");
                }
                //查找画板
                else if("doPaint".equalsIgnoreCase(action)){
                    // The flag is set before the lookup starts, so repeated "doPaint" taps cannot
                    // open two lookups.
                    isImgFindingPic=true;
                    final String picName= data.getModule_id();
                    // The query runs on the io scheduler and the result arrives on the main
                    // thread, where the Activity is launched. In RxJava 2, a null from
                    // queryTemplate reaches onError, just as a query exception does.
                    Observable.just(picName).map(GreenDaoUtils::queryTemplate)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<ImgInfo>() {
                                @Override
                                public void onSubscribe(io.reactivex.disposables.Disposable d) {

                                }

                                @Override
                                public void onNext(ImgInfo imgInfo) {
                                    EventUtils.recordSocialEditEvent(mContext,imgInfo);
                                    //根据picName开始画画了
                                    Utils.startPathActivityFromSocial(mContext,imgInfo,"normal");
                                    isImgFindingPic=false;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    //本地数据库找不到，查找在线画板或在线主题画板
                                    if(socialWebFragment!=null){
                                        // The flag is not cleared on this path. Messages stay
                                        // blocked until finishFindingPic is called.
                                        socialWebFragment.findThemeOrStoryTemplate(picName);
                                    }

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } else if("userLogin".equalsIgnoreCase(action)){
                    //跳转登录
                    EventUtils.recordThinkDataEvent(mContext,"CommunityLogin","user",ServerSPF.getUid());
                    String router=data.getRouter();
                    // The router arrives percent-encoded. For example, "%2Fhome" decodes to
                    // "/home" before being passed to the login screen.
                    router = URLDecoder.decode(router, "UTF-8");
                    LogInActivity.startWithReason(mContext, true,router, 5);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Unblocks invokeUnitySync. It is the only way to clear the flag after the onError path of
     * "doPaint".
     */
    public void finishFindingPic(){
        isImgFindingPic=false;
    }

    /**
     * 加入QQ群
     */
    @JavascriptInterface
    public void joinQQGroup(Object msg) {
        printLog("joinQQGroup=="+msg);
        if(mContext!=null){
            // Passes the page's message through as a string.
            Utils.joinQQGroup(mContext,msg.toString(),5);
        }
    }


}
