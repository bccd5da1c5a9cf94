/*
 * Downloads a URL asynchronously with an OkHttp call and streams the response body into a file,
 * reporting to a DownLoadListener along the way. The call is enqueued and returned at once, so the
 * caller can cancel it. onStart fires on the caller's thread before the request runs. Every later
 * callback runs on OkHttp's callback thread, so listeners that touch UI must switch threads
 * themselves.
 */
package com.obtetro.coloringbynumber.skin;

import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.OkHttpTools;
import com.obtetro.coloringbynumber.tools.Utils;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownLoadSkin {

    public static Call downLoadSkin(String url, final String filePath, final DownLoadListener downLoadListener) {
        Call call= OkHttpTools.getRequestCall(url);
        // Fires before enqueue, so onStart always precedes any other callback for this call.
        downLoadListener.onStart();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                LogUtils.Loge("CJY==okHttp",e.getMessage());
                downLoadListener.onFailed();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                LogUtils.Loge("CJY==okHttp",response.code());
                if(response.isSuccessful()){
                    InputStream is = null;
                    ResponseBody responseBody = response.body();
                    if(responseBody==null) {
                        return;
                    }
                    FileOutputStream fos = null;
                    try {
                        long contentSize=responseBody.contentLength();
                        // The size is reported before any progress. OkHttp gives -1 when the
                        // server declares no length.
                        downLoadListener.acquireContentSize(contentSize);
                        is = responseBody.byteStream();
                        File file = new File(filePath);
                        fos = new FileOutputStream(file);
                        // Copies in 1 KB chunks, and each chunk triggers one progress callback.
                        byte[] buf = new byte[1024];
                        int len = -1;
                        int sum=0;
                        while ((len=is.read(buf))!=-1){
                            sum+=len;
                            fos.write(buf, 0, len);
                            // For example, 512 bytes received of a declared 2048 gives 0.25, which
                            // is reported as 25.
                            float schedule = (float) sum / contentSize;
                            downLoadListener.onProgressChange((int) (100 * schedule));
                        }
                        // Success needs the byte count to equal the declared length, when one is
                        // declared.
                        if(contentSize < 0 || contentSize==sum){
                            downLoadListener.onSuccess();
                        }else {
                            LogUtils.Loge("CJY==okHttp",sum+"=="+contentSize);
                            downLoadListener.onFailed();
                        }
                    } catch (Exception e) {
                        LogUtils.Loge("CJY==okHttp==response",e.getMessage());
                        downLoadListener.onFailed();
                    } finally {
                        // Both streams are closed on success, on a length mismatch and on an
                        // exception alike.
                        Utils.closeStream(is);
                        Utils.closeStream(fos);
                    }
                }else {
                    LogUtils.Loge("CJY==okHttp==response","response error");
                    // The body is never read on this path, so the response is closed explicitly to
                    // release the connection.
                    response.close();
                    downLoadListener.onFailed();
                }
            }
        });
        // The returned Call lets the caller cancel the download while it runs.
        return call;
    }

    /**
     * In a normal run the order is onStart, acquireContentSize, zero or more onProgressChange,
     * then onSuccess or onFailed.
     */
    public interface DownLoadListener{
        void onStart();

        void onProgressChange(int progress);

        void acquireContentSize(long size);

        void onSuccess();

        void onFailed();
    }

}
