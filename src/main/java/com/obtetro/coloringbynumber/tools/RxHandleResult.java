/*
 * RxJava transformers that unwrap server responses. handleResultMap and handleResult turn a
 * BaseResponse into its data only when code is "6000" and data is non-null. Otherwise they turn it
 * into an error carrying the response's msg. handleResult also subscribes on the io scheduler and
 * delivers on the Android main thread. handleBaseResultMap rejects only null items. createData
 * wraps one value as a one-item Observable.
 */
package com.obtetro.coloringbynumber.tools;

import com.obtetro.coloringbynumber.database.BaseResponse;

import io.reactivex.ObservableTransformer;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

public class RxHandleResult {

    /**
     * 统一处理 response 结果
     *
     * @param <T> BaseResponse<T>
     * @return 正确的结果
     */
    public static <T> ObservableTransformer<BaseResponse<T>, T> handleResultMap() {
        return upstream -> upstream.flatMap(response -> {
            // equals is called on code itself, so a null code throws inside flatMap and reaches
            // subscribers as an error.
            if (response.code.equals("6000")) {
                T data = response.data;
                if (data != null) {
                    return RxHandleResult.createData(data);
                } else {
                    // A success code with no data is still an error, so downstream never receives
                    // null data.
                    return Observable.error(new Exception(response.msg));
                }
            }
            return Observable.error(new Exception(response.msg));
        });
    }

    /**
     * 统一处理 response 结果
     *
     * @param <T> BaseResponse<T>
     * @return 正确的结果
     */
    public static <T> ObservableTransformer<BaseResponse<T>, T> handleResult() {
        // Same mapping as handleResultMap, followed by subscribeOn(Schedulers.io()) and
        // observeOn(AndroidSchedulers.mainThread()).
        return upstream -> upstream.flatMap(response -> {
            if (response.code.equals("6000")) {
                T data = response.data;
                if (data != null) {
                    return RxHandleResult.createData(data);
                } else {
                    return Observable.error(new Exception(response.msg));
                }
            }
            return Observable.error(new Exception(response.msg));
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 统一处理 response 结果
     *
     * @param <T> 数据类型
     * @return 正确的结果
     */
    public static <T> ObservableTransformer<T, T> handleBaseResultMap() {
        return upstream -> upstream.flatMap(response -> {
            if (response != null) {
                return RxHandleResult.createData(response);
            } else {
                return Observable.error(new Exception("nullException"));
            }
        });
    }

    /**
     * 生成 Observable 方法
     *
     * @param data 数据
     * @param <T>  范型
     * @return ObservableSource<T>
     */
    public static <T> Observable<T> createData(final T data) {
        // Emits the value and then completes. Any exception thrown while emitting goes to onError
        // instead of escaping the emitter.
        return Observable.create(emitter -> {
            try {
                emitter.onNext(data);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }
}
