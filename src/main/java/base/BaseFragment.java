package base;

import android.content.Context;

import androidx.annotation.NonNull;

import com.obtetro.coloringbynumber.base.BasePresenter;

import app.fragment.LazyLoadFragment;

/**
 * A lazily loaded page with a presenter. The presenter is created and given this view before the
 * page sets up its views, and loses it when the page is destroyed. Subclasses name the load,
 * lazy-load and scroll hooks differently (setupViewPager or loadCalendarData, isRefreshEnabled,
 * scrollToTop or resetScrollPosition); each pair runs at the same point.
 */
public abstract class BaseFragment<P extends BasePresenter> extends LazyLoadFragment {

    public P presenter;

    public Context context;

    public abstract P createPresenter();

    public abstract void initViews();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPreLoad() {
        if (presenter == null) {
            presenter = createPresenter();
            if (presenter != null) {
                presenter.attachView(this);
            }
        }
    }

    @Override
    public void initView() {
        initViews();
    }

    /**
     * Requests the page's data once its views are set up.
     */
    @Override
    public void initData() {
        setupViewPager();
        loadCalendarData();
    }

    public void setupViewPager() {
    }

    public void loadCalendarData() {
    }

    /**
     * False sets the page up as soon as its view exists instead of at its first resume.
     */
    @Override
    public boolean isLazyLoad() {
        return isRefreshEnabled();
    }

    public boolean isRefreshEnabled() {
        return true;
    }

    /**
     * Asked of every page when its tab is chosen again: the page goes back to its top.
     */
    @Override
    public void releaseResources() {
        scrollToTop();
        resetScrollPosition();
    }

    public void scrollToTop() {
    }

    public void resetScrollPosition() {
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
