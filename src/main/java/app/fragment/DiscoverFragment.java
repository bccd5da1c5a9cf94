/*
 * Loads the discover list of themes from the network and shows it with loading and error states.
 * LazyLoadFragment runs initView before initData, and initData depends on that order because it
 * uses loadingView and the error view found there. The request runs on the io scheduler and
 * delivers on the main thread, where new themes are filtered, merged into theme, sorted and handed
 * to bindDiscoverList. Ids of themes the user has opened are kept as a JSON string list in
 * AppPreferences, read by loadReadThemeIds and appended by markThemeSeen, so isNew flags stay
 * cleared across loads. The subscription is disposed in onDestroy.
 */
package app.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.adapter.AdapterDiscover;
import com.obtetro.coloringbynumber.database.DiscoverBean;
import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import app.prefs.AppPreferences;
import app.prefs.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import api.ApiClient;
import api.ApiConstants;

public class DiscoverFragment extends LazyLoadFragment implements BaseQuickAdapter.OnItemClickListener {
    private ConstraintLayout loadingView;
    private ConstraintLayout errorView;
    private RecyclerView recyclerView;
    private AdapterDiscover adapter;
    /**
     * Set from onSubscribe; onDestroy disposes it so results stop reaching the views once the
     * fragment is destroyed.
     */
    private Disposable disposable;

    public static DiscoverFragment newDiscoverFragment() {
        return new DiscoverFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    public void initView() {
        errorView = rootView.findViewById(R.id.error_view);
        Button retryButton = rootView.findViewById(R.id.btn_try_again);
        loadingView = rootView.findViewById(R.id.loading_view);
        recyclerView = rootView.findViewById(R.id.discover_recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        retryButton.setOnClickListener(this::onRetryClick);
    }

    @Override
    public void initData() {
        loadingView.setVisibility(View.VISIBLE);

        // Paired with the network_success or network_failure event that the observer logs.
        EventUtils.logEvent(AppUtils.getAppContext(), "network_start", "resource", "discover");

        // Start time for the duration reported in onNext; the anonymous observer captures it.
        long s = System.currentTimeMillis();

        ApiClient.getInstance().getDiscoverData(ApiConstants.DISCOVER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DiscoverBean>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        DiscoverFragment.this.disposable = disposable;
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        EventUtils.logEvent(AppUtils.getAppContext(), "network_failure", "reason", e.getMessage(), "resource", "discover");
                        loadingView.setVisibility(View.GONE);
                        showErrorView();
                    }

                    @Override
                    public void onNext(DiscoverBean discoverBean) {
                        long end = System.currentTimeMillis();
                        // Whole seconds, truncated by integer division: a 2500 ms request logs
                        // "2", and anything under 1000 ms logs "0".
                        long dur = (end - s) / 1000;
                        EventUtils.logEvent(AppUtils.getAppContext(), "network_success", "resource", "discover", "duration", String.valueOf(dur));
                        loadingView.setVisibility(View.GONE);
                        hideErrorView();

                        List<ThemeBean> list = discoverBean.newTheme;
                        // A null or empty newTheme skips the merge. theme starts as an empty list
                        // when the response has none, since it is sorted either way.
                        if (discoverBean.theme == null) {
                            discoverBean.theme = new ArrayList<>();
                        }
                        if (list != null && list.size() > 0) {
                            // Drop new themes that need a newer app version
                            Iterator<ThemeBean> it = discoverBean.newTheme.iterator();
                            while (it.hasNext()) {
                                ThemeBean t = it.next();
                                if (158 < t.androidVersionCode) {
                                    it.remove();
                                }
                            }
                            // The new themes go after the existing ones; the sort below then sets
                            // the final order using ThemeBean's own ordering.
                            discoverBean.theme.addAll(discoverBean.newTheme);
                        }
                        Collections.sort(discoverBean.theme);

                        bindDiscoverList(discoverBean);
                    }
                });
    }

    /**
     * Clears isNew on themes whose id is in the stored read list, and checks the list only when it
     * is non-empty. The adapter is built on the first call only; later calls keep the existing
     * adapter and just set the click listener again.
     */
    private void bindDiscoverList(DiscoverBean discoverList) {
        List<ThemeBean> themeBeans = discoverList.theme;
        if (themeBeans != null && themeBeans.size() > 0) {
            List<String> readThemeIds = loadReadThemeIds();
            if (!readThemeIds.isEmpty()) {
                for (int i = 0; i < discoverList.theme.size(); i++) {
                    if (discoverList.theme.get(i).isNew && readThemeIds.contains(discoverList.theme.get(i).id)) {
                        discoverList.theme.get(i).isNew = false;
                    }
                }
            }
        }

        if (adapter == null) {
            adapter = new AdapterDiscover(discoverList.theme);
            recyclerView.setAdapter(adapter);
        }

        adapter.setOnItemClickListener(this);
    }

    private List<String> loadReadThemeIds() {
        String str = AppPreferences.getNewThemeJson(appContext);
        // A null or empty stored string yields a fresh empty list, so callers can add to it
        // without a null check.
        if (!TextUtils.isEmpty(str)) {
            return new Gson().fromJson(str, new TypeToken<List<String>>() {
            }.getType());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Acts only on themes still flagged new, so a theme's id is added once per load that flagged
     * it. The list is reread from preferences before appending so earlier ids are kept, then
     * written back as JSON before the adapter redraws.
     */
    private void markThemeSeen(ThemeBean t) {
        if (t.isNew) {
            t.isNew = false;
            List<String> readThemeIds = loadReadThemeIds();
            readThemeIds.add(t.id);
            AppPreferences.setNewThemeJson(appContext, new Gson().toJson(readThemeIds));
            adapter.notifyDataSetChanged();
        }
    }

    private void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    private void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }

    /**
     * Retry repeats the whole initData flow, including showing the loading view and making a new
     * request.
     */
    private void onRetryClick(View v) {
        EventUtils.logEvent(appContext, "network_retry", "location", "discover");
        hideErrorView();
        initData();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ThemeBean theme = (ThemeBean) adapter.getItem(position);
        // If there is no item at that position, there is nothing to open.
        if (theme == null) {
            return;
        }

        markThemeSeen(theme);
        ThemeActivity.launch(appContext, theme.content_url);
    }

    @Override
    public void releaseResources() {
        AppUtils.releaseRecyclerView(recyclerView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
