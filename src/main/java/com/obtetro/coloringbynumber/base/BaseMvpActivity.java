package com.obtetro.coloringbynumber.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.obtetro.coloringbynumber.activity.BaseActivity;

/**
 * BaseActivity with a presenter. The presenter is created and given this view before
 * BaseActivity.onCreate runs initViews and initData, so loadData can use it; it loses the view in
 * onDestroy.
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity {

    public P presenter;

    public abstract P createPresenter();

    public abstract int getLayoutId();

    /**
     * Requests the screen's data; runs once after initViews, and again where a screen retries.
     */
    public abstract void loadData();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    public void initData() {
        loadData();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    /**
     * Set by screens in onStop.
     */
    public boolean isStopped;
}
