package com.obtetro.coloringbynumber.base;

/**
 * Result of a model request: the loaded object, or a failure.
 */
public interface CallBack<T> {

    void onSuccess(T object);

    void onFail();
}
