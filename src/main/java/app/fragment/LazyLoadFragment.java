package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base fragment that inflates its layout once and runs onPreLoad, initView and initData once per
 * instance, either at view creation or at the first resume, as isLazyLoad decides.
 */
public abstract class LazyLoadFragment extends Fragment {

    public Context appContext;
    public View rootView;
    public boolean dataLoaded;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    /**
     * Hook that runs before initView in both paths; empty by default.
     */
    public void onPreLoad() {
    }

    /**
     * Return false to set up in onViewCreated instead of waiting for the first onResume.
     */
    public boolean isLazyLoad() {
        return true;
    }

    public abstract void releaseResources();

    /**
     * The page's tab was chosen again: it goes back to its top, as releaseResources does.
     */
    public void onTabReselected() {
        releaseResources();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        appContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept, so a recreated view reuses it and fields bound in initView
        // stay valid.
        if (rootView == null) rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Non-lazy fragments set up their views and data right away
        if (!isLazyLoad() && !dataLoaded) {
            onPreLoad();
            initView();
            initData();

            dataLoaded = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lazy fragments set up their views and data on the first resume only
        if (isLazyLoad() && !dataLoaded) {
            // Set before the callbacks, so if one throws, later resumes do not retry.
            dataLoaded = true;
            onPreLoad();
            initView();
            initData();
        }
    }
}
