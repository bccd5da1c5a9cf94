package com.obtetro.coloringbynumber.fragment.templateMainFragment;

/**
 * Result of a server data request (init, patch, newbie pictures, deep link): started, done, or
 * failed.
 */
public interface TemplateDataCallBack {

    void onStart();

    void onSuccess();

    void onFail();
}
