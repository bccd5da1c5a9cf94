/*
 * Builds one shared Retrofit ApiService over OkHttpTools' client, on first use, and converts each
 * call's result to an Observable. newCall skips Retrofit and goes through OkHttpTools directly.
 */
package api;

import com.obtetro.coloringbynumber.database.DiscoverBean;
import com.obtetro.coloringbynumber.database.FeatureBean;
import com.obtetro.coloringbynumber.jsonBean.BaseCommentBean;
import com.obtetro.coloringbynumber.jsonBean.CommentBean;
import com.obtetro.coloringbynumber.net.ApiService;
import com.obtetro.coloringbynumber.net.NetUrlConfig;
import com.obtetro.coloringbynumber.tools.OkHttpTools;

import io.reactivex.Observable;

import okhttp3.Call;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's server access: Retrofit's ApiService over OkHttpTools' client. getApi() and
 * getInstance() return the same object.
 */
public class ApiClient {

    /**
     * Stays null until the first getInstance call.
     */
    private static ApiClient instance;

    private final ApiService apiService;

    /**
     * Gson turns response bodies into the bean types, and the RxJava2 adapter lets ApiService
     * methods return reactive types.
     */
    private ApiClient() {
        // Every ApiService method takes its full address, so the base URL only has to be valid.
        apiService = new Retrofit.Builder()
                .baseUrl(NetUrlConfig.base_url + "/")
                .client(OkHttpTools.get())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Synchronized so that two threads on first use still build a single Retrofit stack.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public static ApiClient getApi() {
        return getInstance();
    }

    /**
     * For calls not wrapped here, such as the calendar fetch.
     */
    public static ApiService getApiService() {
        return getInstance().apiService;
    }

    /**
     * A plain OkHttp call; the caller executes or enqueues it and handles the response.
     */
    public Call newCall(String url) {
        return OkHttpTools.getRequestCall(url);
    }

    /**
     * Returns the raw body so the caller reads the bytes itself.
     */
    public Observable<ResponseBody> download(String url) {
        return apiService.downloadFileFromNet(url).toObservable();
    }

    public Observable<ResponseBody> downloadFile(String url) {
        return download(url);
    }

    public Observable<DiscoverBean> getDiscoverData(String url) {
        return apiService.getDiscoverData(url).toObservable();
    }

    /**
     * Bonus data is fetched through ApiService's feature method and arrives as a FeatureBean.
     */
    public Observable<FeatureBean> fetchBonus(String url) {
        return apiService.getFeatureData(url).toObservable();
    }

    /**
     * Sends commentBean with the request and returns the server's reply as a BaseCommentBean.
     */
    public Observable<BaseCommentBean> getSubjectInfo(String url, CommentBean commentBean) {
        return apiService.getTemplateComment(url, commentBean).toObservable();
    }
}
