package com.obtetro.coloringbynumber.base;

import com.obtetro.coloringbynumber.fragment.BaseFragment;

/**
 * BaseFragment with a presenter: it is created and given this view in initPresenter, before
 * initView and initData, and loses the view when the fragment is destroyed.
 */
public abstract class BaseMVPFragment<P extends BasePresenter> extends BaseFragment {

    public P mPresenter;

    public abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    public void initPresenter() {
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    /**
     * Return false to keep the presenter's view after onDestroy.
     */
    public boolean needDetachView() {
        return true;
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null && needDetachView()) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}
