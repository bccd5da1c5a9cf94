package com.obtetro.coloringbynumber.fragment.templateFragment;

/**
 * Result of a local page load: started, loaded page, or failure.
 */
public interface TemplateDataCallBack<T> {

    void onStart();

    void onSuccess(T data);

    void onFail();
}
