package com.obtetro.coloringbynumber.base;

/**
 * Presenter base: holds the view between attachView and detachView. Callbacks that may arrive
 * after the screen is gone check isViewAttached first.
 */
public class BasePresenter<V> {

    private V mView;

    public void attachView(V view) {
        this.mView = view;
    }

    public void detachView() {
        this.mView = null;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    public V getView() {
        return mView;
    }
}
