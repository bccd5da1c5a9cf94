/*
 * Inflates the subclass layout once, caches it in contentView, and runs the setup chain
 * initPresenter, initView, initData once per instance. needLazyInit chooses when the chain runs:
 * right after the view is created, or at the first onResume. isInit records that it has run.
 * Subclasses supply the layout id and the view and data setup.
 */
package com.obtetro.coloringbynumber.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {


    public Context mContext;

    public View contentView;

    public boolean isInit;

    public abstract int getLayoutResID();


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept, so a recreated view reuses the first inflation rather than
        // inflating again.
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutResID(), container, false);
        }
        return contentView;
    }



    @Override
    public void onResume() {
        super.onResume();
        // With lazy init on, isInit makes the chain run only on the first resume. Later resumes
        // skip it.
        if (needLazyInit() && !isInit){
            isInit = true;
            initPresenter();
            initView();
            initData();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (!needLazyInit()){
            initPresenter();
            initView();
            initData();
            isInit = true;
        }
    }

    /**
     * This returns true, so by default setup waits for the first onResume.
     */
    public boolean needLazyInit(){
        return true;
    }

    public void initPresenter() {
    }

    public abstract void initView();


    public abstract void initData();

    public abstract void scrollToTop();
}
