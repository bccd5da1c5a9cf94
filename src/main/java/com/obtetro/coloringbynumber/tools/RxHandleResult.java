package com.obtetro.coloringbynumber.tools;

import com.obtetro.coloringbynumber.database.BaseResponse;

import g0.f0_2;
import g0.z;

import j0.a_2;

import j1.b_2;

public class RxHandleResult {

    /**
     * 统一处理 response 结果
     *
     * @param <T> BaseResponse<T>
     * @return 正确的结果
     */
    public static <T> f0_2<BaseResponse<T>, T> handleResultMap() {
        // Only code "6000" with non-null data passes through as a single value. Any other code, or
        // null data, becomes an error carrying response.msg. code must not be null.
        return upstream -> upstream.flatMap(response -> {
            if (response.code.equals("6000")) {
                T data = response.data;
                if (data != null) {
                    return RxHandleResult.createData(data);
                } else {
                    return z.error(new Exception(response.msg));
                }
            }
            return z.error(new Exception(response.msg));
        });
    }

    /**
     * 统一处理 response 结果
     *
     * @param <T> BaseResponse<T>
     * @return 正确的结果
     */
    public static <T> f0_2<BaseResponse<T>, T> handleResult() {
        // Same mapping as handleResultMap, followed by subscribeOn(b_2.b()) and
        // observeOn(a_2.a()).
        return upstream -> upstream.flatMap(response -> {
            if (response.code.equals("6000")) {
                T data = response.data;
                if (data != null) {
                    return RxHandleResult.createData(data);
                } else {
                    return z.error(new Exception(response.msg));
                }
            }
            return z.error(new Exception(response.msg));
        }).subscribeOn(b_2.b())
                .observeOn(a_2.a());
    }

    /**
     * 统一处理 response 结果
     *
     * @param <T> 数据类型
     * @return 正确的结果
     */
    public static <T> f0_2<T, T> handleBaseResultMap() {
        // A non-null item passes on unchanged; a null one becomes an error with the message
        // "nullException".
        return upstream -> upstream.flatMap(response -> {
            if (response != null) {
                return RxHandleResult.createData(response);
            } else {
                return z.error(new Exception("nullException"));
            }
        });
    }

    /**
     * 生成 z 方法
     *
     * @param data 数据
     * @param <T>  范型
     * @return ObservableSource<T>
     */
    public static <T> z<T> createData(final T data) {
        // Emits data once, then completes. An exception thrown while emitting goes to onError
        // instead.
        return z.create(emitter -> {
            try {
                emitter.onNext(data);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }
}
