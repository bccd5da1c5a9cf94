/*
 * Shows the user's theme works in a grid and opens a theme screen when an item is tapped. The list
 * is read from the database on an io thread and handed to the adapter on the main thread. This
 * happens on initData once initView has created the adapter, and again whenever an event bus
 * message with code 1001 arrives. Each resume also logs an analytics event with the number of
 * theme works.
 */
package com.obtetro.coloringbynumber.fragment;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.adapter.AdapterUserWorkTheme;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserWorkThemeBean;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.view.GridItemDecoration;

import io.reactivex.Observer;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserWorkThemeFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    public RecyclerView mRecyclerView;
    public AdapterUserWorkTheme mAdapter;

    public static UserWorkThemeFragment newInstance() {
        return new UserWorkThemeFragment();
    }

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_user_work_theme;
    }

    @SuppressLint("CheckResult")
    @Override
    public void initData() {
        // Does nothing until initView has created the adapter. Query errors are ignored and the
        // current list stays in place.
        if (mAdapter != null) {
            Observable.just(1)
                    .map(integer -> GreenDaoUtils.queryUserWorkTheme())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<UserWorkThemeBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(List<UserWorkThemeBean> s) {
                            mAdapter.setNewData(s);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        mRecyclerView = contentView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, TemplateConfig.templateSpanCount));
        // The adapter, empty-state view and grid spacing are set up only once, so a recreated view
        // reuses the existing adapter along with its data.
        if (mAdapter == null) {
            mAdapter = new AdapterUserWorkTheme();
            View view = LayoutInflater.from(mContext).inflate(R.layout.empty_uesr_work, mRecyclerView, false);
            TextView tvEmpty = view.findViewById(R.id.tv_empty);
            tvEmpty.setText("你的精选作品将会展示在这里");
            mAdapter.setEmptyView(view);
            mRecyclerView.addItemDecoration(new GridItemDecoration(TemplateConfig.templateSpanCount, Utils.dip2px(mContext, 12f)));
        }
        // The fragment itself handles taps, through onItemClick.
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        // Balances the registration made in initView, so events stop reaching this fragment once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item means there is nothing at this position; otherwise the theme screen opens
        // with the item's theme URL.
        UserWorkThemeBean bean = (UserWorkThemeBean) adapter.getItem(position);
        if (bean == null) {
            return;
        }
        ThemeActivity.launch(mContext, bean.getThemeUrl());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent != null) {
            switch (messageEvent.getCode()) {
                // Only code 1001 reloads the list; all other codes are ignored.
                case 1001: {
                    initData();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mContext != null) {
            // Without observeOn, onNext runs on the io thread, so the full theme list is queried
            // off the main thread only to count it for the analytics event.
            Observable.just("")
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(String s) {
                            EventUtils.recordThinkDataEvent(mContext, "check_artwork_type", "type", "精选", "count", GreenDaoUtils.queryUserWorkTheme().size());
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    @Override
    public void scrollToTop() {
        // Guards against calls made before initView has found the RecyclerView.
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }
}
