/*
 * Builds one shared OkHttp client in a static initializer and hands it out through get. The client
 * has 15-second connect, read and write timeouts and two interceptors. Calls made by
 * getRequestCall run on that client. AppTimeOutInterceptor lets a Retrofit interface method
 * override all three timeouts for its own request through a UrlTimeOut annotation. cancelCall
 * stops calls that have already started.
 */
package com.obtetro.coloringbynumber.tools;

import com.obtetro.coloringbynumber.annotation.UrlTimeOut;

import config.ServerConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Invocation;

public class OkHttpTools {

    public static OkHttpClient mOkHttpClient;//全局的okHttpClient客户端

    /**
     * Values are in milliseconds, so 15 * 1000 = 15000 ms, which is 15 seconds, matching the
     * TimeUnit.MILLISECONDS used below.
     */
    public static final long CONNECT_TIME_OUT = 15 * 1000;
    public static final long READ_TIME_OUT = 15 * 1000;
    public static final long WRITE_TIME_OUT = 15 * 1000;

    /**
     * 获取统一okHttpClient
     *
     * @return mOkHttpClient
     */
    public static OkHttpClient get() {
        return mOkHttpClient;
    }

    static {
        /**
         * 设置okhttpClient 超时时间
         */
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);
        builder.readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS);
        builder.writeTimeout(WRITE_TIME_OUT, TimeUnit.MILLISECONDS);


        /**
         * 设置app 超时拦截器
         */
        builder.addInterceptor(new AppTimeOutInterceptor());
        // Application interceptors run in the order they are added, so the timeout interceptor
        // sees each request before ServerConfig.RedirectInterceptor does.
        builder.addInterceptor(new ServerConfig.RedirectInterceptor());
        mOkHttpClient = builder.build();
    }

    /**
     * 根据uri创建执行的call
     *
     * @param uri
     * @return 返回call
     */
    public static Call getRequestCall(String uri) {
        Request request = new Request.Builder().url(uri).build();
        Call call = get().newCall(request);
        return call;
    }

    /**
     * 接口异常处理
     *
     * @param msg
     */
    public static void logOkHttpError(String msg) {
        LogUtils.Loge("OkHttp", msg);
    }

    /**
     * 超时拦截器：根据 retrofit 接口方法上的 UrlTimeOut 注解为单个请求设置超时时间
     */
    public static class AppTimeOutInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // 这一点，你可以详细的了解下 Invocation 的实现原理，里面有一个重要信息 method 也就是请求方法
            Invocation invocation = request.tag(Invocation.class);

            // 获取到invocation,从这里获取自定义的时间
            if (invocation != null) {
                // Retrofit tags the requests it builds with an Invocation. Plain requests from
                // getRequestCall carry no such tag, so they fall through to the client's default
                // timeouts.
                UrlTimeOut annotation = invocation.method().getAnnotation(UrlTimeOut.class);

                if (annotation != null) {
                    // A zero or negative timeOut is ignored. For example, a timeOut() of 5000
                    // gives this one call a 5-second connect, read and write limit.
                    if (annotation.timeOut() > 0) {
                        /**
                         *  获取这个方法的timeout
                         *  在这里处理Connection超时
                         */
                        int urlTimeOut = annotation.timeOut();
                        return chain.withConnectTimeout(urlTimeOut, TimeUnit.MILLISECONDS)
                                .withReadTimeout(urlTimeOut, TimeUnit.MILLISECONDS)
                                .withWriteTimeout(urlTimeOut, TimeUnit.MILLISECONDS).proceed(request);
                    }
                }
            }


            return chain.proceed(request);
        }
    }

    /**
     * 取消网络请求
     *
     * @param requests 需要取消的网络请求
     */
    public static void cancelCall(Call... requests) {
        for (Call request : requests) {
            if (request != null) {
                // Null entries are skipped, and calls that have not yet executed are left
                // untouched.
                if (request.isExecuted()) {
                    request.cancel();
                }
            }
        }
    }
}
