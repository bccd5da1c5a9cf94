/*
 * Loads the discover theme list from the network on an io thread and handles the result on the
 * main thread. While the request runs it shows a loading view. On failure it shows an error view
 * whose retry button runs initData again. On success it merges and filters the new themes into the
 * main list, sorts it, and binds it to a RecyclerView. Themes the user has already opened are kept
 * as a JSON list of ids in shared preferences. That list clears each theme's "new" flag on load,
 * and each click adds to it.
 */
package com.obtetro.coloringbynumber.fragment;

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
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.net.NetUrlConfig;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class DiscoverFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    public RecyclerView mRecyclerView;
    public AdapterDiscover mAdapter;
    public ConstraintLayout mErrorView;
    public ConstraintLayout mPb;

    public Disposable disposable;


    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    
    @Override
    public int getLayoutResID() {
        return R.layout.fragment_discover;
    }


    @Override
    public void initView() {
        mErrorView = contentView.findViewById(R.id.error_view);
        Button mBtnTryAgain = contentView.findViewById(R.id.btn_try_again);
        mPb = contentView.findViewById(R.id.loading_view);
        mRecyclerView = contentView.findViewById(R.id.discover_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // Retry hides the error view and repeats the whole request, including the progress view
        // and the start event.
        mBtnTryAgain.setOnClickListener((v) -> {
            EventUtils.recordThinkDataEvent(mContext, "network_retry","location","discover");
            hideErrorView();
            initData();
        });
    }


    @Override
    public void initData() {
        mPb.setVisibility(View.VISIBLE);

        EventUtils.recordThinkDataEvent(Utils.getApp(), "network_start", "resource",  "discover");
        // Captured before the request so onNext can report how long it took.
        long startTime = System.currentTimeMillis();
        Api.getApiService().getDiscoverData(NetUrlConfig.discoverUrl).toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DiscoverBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so onDestroy can cancel a request that is still running.
                        disposable = d;
                    }

                    @Override
                    public void onNext(final DiscoverBean value) {

                        // Integer division truncates to whole seconds: a 2500 ms response reports
                        // "2".
                        long duration = (System.currentTimeMillis() - startTime) / 1000;
                        EventUtils.recordThinkDataEvent(Utils.getApp(), "network_success", "resource",  "discover", "duration", String.valueOf(duration));

                        mPb.setVisibility(View.GONE);
                        hideErrorView();

                        // Filtered new themes are appended to value.theme, which starts as an
                        // empty list when the response has none.
                        if (value.theme == null) {
                            value.theme = new ArrayList<>();
                        }
                        if (value.newTheme != null && value.newTheme.size() > 0) {
                            // drop new themes that need a newer app version
                            for (Iterator<ThemeBean> iterator = value.newTheme.iterator(); iterator.hasNext(); ) {
                                ThemeBean th = iterator.next();
                                // A theme is removed when its androidVersionCode is above 115, so
                                // 116 is dropped and 115 is kept.
                                if (115 < th.androidVersionCode) {
                                    iterator.remove();
                                }
                            }
                            value.theme.addAll(value.newTheme);
                        }
                        // Sorts by ThemeBean's natural ordering. This runs after the merge, so new
                        // themes take their sorted place rather than staying at the end.
                        Collections.sort(value.theme);
                        initAdapter(value);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request logs the throwable's message, hides the progress view
                        // and shows the retry view.
                        EventUtils.recordThinkDataEvent(Utils.getApp(), "network_failure", "reason", e.getMessage(),"resource",  "discover");

                        mPb.setVisibility(View.GONE);
                        showErrorView();
                    }

                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Clears isNew on every theme whose id is already in the stored list of opened themes, then
     * binds the list to the RecyclerView.
     */
    private void initAdapter(DiscoverBean value) {
        if (value.theme != null && value.theme.size() > 0) {
            List<String> newThemeData = getNewThemeData();
            if (!newThemeData.isEmpty()) {
                for (int i = 0; i < value.theme.size(); i++) {
                    if (value.theme.get(i).isNew) {
                        if (newThemeData.contains(value.theme.get(i).id)) {
                            value.theme.get(i).isNew = false;
                        }
                    }
                }
            }
        }

        // The adapter is built from the first list that arrives. Once mAdapter exists it is kept
        // as it is.
        if (mAdapter == null) {
            mAdapter = new AdapterDiscover(value.theme);
            mRecyclerView.setAdapter(mAdapter);
        }

        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item ends the click without saving or launching anything.
        ThemeBean item = (ThemeBean) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // The theme is marked as opened before ThemeActivity is launched, so the "new" state is
        // gone when the user returns.
        saveNewTheme(item);
        ThemeActivity.launch(mContext, item.content_url);
    }

    /**
     * Only a theme that is still new changes anything. Its id is appended to the stored JSON list,
     * and the whole list is redrawn so the cleared flag shows.
     */
    private void saveNewTheme(ThemeBean item) {
        if (item.isNew) {
            item.isNew = false;
            List<String> list = getNewThemeData();
            list.add(item.id);
            String json = new Gson().toJson(list);
            SPFUtils.setNewThemeJson(mContext, json);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns an empty list when nothing is stored. Otherwise it parses a JSON array of strings,
     * for example ["a","b"] gives a two-item list that saveNewTheme can append to.
     */
    private List<String> getNewThemeData() {
        String json = SPFUtils.getNewThemeJson(mContext);
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            list = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        }
        return list;
    }

    private void showErrorView() {
        mErrorView.setVisibility(View.VISIBLE);
    }

    private void hideErrorView() {
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * Delegates to the shared helper for the discover RecyclerView.
     */
    @Override
    public void scrollToTop() {
        Utils.scrollToTop(mRecyclerView);
    }
}
