/*
 * Retrofit interface listing the app's HTTP calls, each returning an RxJava Single or Observable
 * or a Retrofit Call. All but getSvgList take their full address through @Url, so the Retrofit
 * base URL matters only for getSvgList's relative path, whose fixed platform=Android is joined by
 * its own query arguments. Retrofit leaves out any query whose String value is null, while int,
 * long and boolean parameters are always sent. downloadFileFromNet is marked @Streaming, so its
 * body is read from the connection as the caller consumes it rather than being buffered first.
 */
package com.obtetro.coloringbynumber.net;

import com.obtetro.coloringbynumber.annotation.UrlTimeOut;
import com.obtetro.coloringbynumber.database.ABConfigBean;
import com.obtetro.coloringbynumber.database.BaseResponse;
import com.obtetro.coloringbynumber.database.BestWeekVoteBean;
import com.obtetro.coloringbynumber.database.CalendarJsonBean;
import com.obtetro.coloringbynumber.database.DataInitBean;
import com.obtetro.coloringbynumber.database.DiscoverBean;
import com.obtetro.coloringbynumber.database.FeatureBean;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.IpActivityBean;
import com.obtetro.coloringbynumber.database.PagesBean;
import com.obtetro.coloringbynumber.database.ReferenceBean;
import com.obtetro.coloringbynumber.database.RefreshTemplateBean;
import com.obtetro.coloringbynumber.database.RemoteConfigureBean;
import com.obtetro.coloringbynumber.database.ServerBean;
import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.database.TokenBean;
import com.obtetro.coloringbynumber.database.ToolConfigBean;
import com.obtetro.coloringbynumber.jsonBean.BaseCommentBean;
import com.obtetro.coloringbynumber.jsonBean.CommentBean;
import com.obtetro.coloringbynumber.jsonBean.PostBody;
import com.obtetro.coloringbynumber.jsonBean.SkinBean;
import com.obtetro.coloringbynumber.jsonBean.StoryCover;
import com.obtetro.coloringbynumber.logIn.AccessToken;
import com.obtetro.coloringbynumber.logIn.WeChatUser;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Single<CalendarJsonBean> getCalendarData(@Url String url);

    @GET
    Single<DiscoverBean> getDiscoverData(@Url String url);

    @GET
    Single<ThemeBean> getStoryData(@Url String url);

    @GET
    Single<BaseResponse<ReferenceBean>> getReference(@Url String url);

    /**
     * country, latestTimestamp, platform, bundleId, version and appId are appended as query
     * parameters to the given url. latestTimestamp is a long, so it is always present.
     */
    @GET
    Single<BaseResponse<ServerBean>> getPatchData(@Url String url,
                                                  @Query("country") String country,
                                                  @Query("latestTimestamp") long latestTimestamp,
                                                  @Query("platform") String platform,
                                                  @Query("bundleId")  String bundleId,
                                                  @Query("version") String version,
                                                  @Query("appId") String appId);
    /**
    *@Description get svg list
    *@return io.reactivex.Single<com.obtetro.coloringbynumber.net.BaseInfo>
    */
    @GET("items?platform=Android")
    Single<BaseInfo> getSvgList(@Query("pageSize") int pageSize, @Query("startActiveTime") String startActiveTime, @Query("endActiveTime") String endActiveTime,
                                @Query("isClearCache") boolean isClearCache, @Query("apiVersion") int apiVersion, @Query("zone") String zone,
                                @Query("timezone") String timezone, @Query("endCursor") String endCursor);

    @GET
    Single<BaseResponse<List<ImgInfo>>> getTestTemplateData(@Url String url, @Query("timezone") String timezone, @Query("country") String country);

    /**
     * @Description 下载图片内容
     *@Param [fileUrl]
     *@return io.reactivex.Single<okhttp3.ResponseBody>
     */
    @Streaming
    @GET
    Single<ResponseBody> downloadFileFromNet(@Url String fileUrl);

    /**
     * Takes the same parameters as getNewUpdateGroupData below, so which data comes back depends
     * only on the url passed. startGroup and endGroup are sent as given, with no check that the
     * range is ordered.
     */
    @GET
    Single<BaseResponse<List<ImgInfo>>> getUpdateGroupData(@Url String url, @Query("startGroup") int startGroup, @Query("endGroup") int endGroup, @Query("timezone") String timezone, @Query("country") String counntry);

    @GET
    Single<BaseResponse<List<ImgInfo>>> getNewUpdateGroupData(@Url String url, @Query("startGroup") int startGroup, @Query("endGroup") int endGroup, @Query("timezone") String timezone, @Query("country") String counntry);

    /**
     * size is a String here, unlike getSvgList's int pageSize, and is sent as written; page is an
     * int and is always present.
     */
    @GET
    Single<BaseResponse<PagesBean<ImgInfo>>> getLoadMoreTemplateData(@Url String url, @Query("page") int page, @Query("size") String size, @Query("category") String category, @Query("country") String counntry, @Query("timezone") String timezone);

    /**
     * Multipart POST: each map entry becomes one form part named by its key, with the RequestBody
     * supplying the content and media type.
     */
    @Multipart
    @POST
    Observable<BaseResponse<TokenBean>> getAnonymousToken(@Url String url, @PartMap Map<String, RequestBody> partMap);

    @GET
    Observable<BaseResponse<BestWeekVoteBean>> getBestWeekVote(@Url String url);

    @GET
    Single<BaseResponse<RefreshTemplateBean>> getRefreshTemplateData(@Url String url, @Query("lastTimestamp") String lastTimestamp);


    /**
     * The token goes into the Authorization header exactly as passed, so any scheme prefix must
     * already be in the string. templateId and weekId go as query parameters, and the reply is
     * typed as BaseResponse with no type argument.
     */
    @PUT
    Observable<BaseResponse> templateVote(@Url String url, @Header("Authorization") String token, @Query("templateId") long templateId, @Query("weekId") String weekId);

    @POST
    Single<BaseCommentBean> templateSocialVote(@Url String url, @Body PostBody postBody);

    @POST
    Single<BaseCommentBean> getTemplateComment(@Url String url, @Body CommentBean commentBean);

    /**
     * A PUT whose body is the list of id strings, answered with a list of ImgInfo.
     */
    @PUT
    Observable<BaseResponse<List<ImgInfo>>> getTemplateInfo(@Url String url, @Body List<String> ids);

    @GET
    Single<BaseResponse<DataInitBean>> getInitData(@Url String url, @Query("country") String counntry, @Query("platform") String platform, @Query("bundleId") String bundleId, @Query("version") String version, @Query("appId") String appId);

    @GET
    Single<FeatureBean> getFeatureData(@Url String url);

    @GET
    Single<FeatureBean> getTestData(@Url String url);
    @GET
    Observable<ThemeBean> getThemeData(@Url String url);

    @GET
    Single<RemoteConfigureBean> getRemoteConfigure(@Url String url);

    @GET
    Single<StoryCover> getStoryCover(@Url String url);

    /**
     * HEAD request: only the status line and headers come back, so Call<Void> carries no body. The
     * UrlTimeOut annotation attaches timeOut 2 * 1000 = 2000 for whatever reads it.
     */
    @UrlTimeOut(timeOut = 2 * 1000)
    @HEAD
    Call<Void> getServerTime(@Url String url);

    @GET
    Call<ResponseBody> downLoadZip(@Url String url);

    @GET
    Single<ResponseBody> getRemoteFix(@Url String url);

    @GET
    Single<ResponseBody> getLinkDataMapJson(@Url String url);

    @GET
    Single<List<SkinBean>> getSkinInfo(@Url String url);

    @GET
    Observable<IpActivityBean> getMickeyInfo(@Url String url);

    @GET
    Single<ToolConfigBean> getToolConfigBean(@Url String url);

    @GET
    Single<ABConfigBean> getAbTestConfigure(@Url String url);

    @POST
    Call<ResponseBody> putUserInfo(@Url String url, @Body RequestBody requestBody);

    /**
     * appid, secret, code and grant_type are sent under those exact query names on the given url.
     */
    @GET
    Call<AccessToken> weChatGetAccessToken(@Url String url, @Query("appid") String appid, @Query("secret") String secret, @Query("code") String code, @Query("grant_type") String grant_type);

    @GET
    Call<WeChatUser> weChatGetUserInfo(@Url String url, @Query("access_token") String accessToken, @Query("openid") String openid);

    @POST
    Call<ResponseBody> getPicHistory(@Url String url, @Body RequestBody requestBody);



}
