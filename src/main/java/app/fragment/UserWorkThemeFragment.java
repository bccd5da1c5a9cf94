/*
 * Shows the user's theme works in a grid, where tapping an entry launches ThemeActivity with that
 * entry's theme URL. initView registers for EventBus events and builds the adapter once; initData
 * queries all theme rows on an io thread and replaces the adapter's data on the main thread, with
 * no paging. An event with code 1001 reloads the list, and each resume logs how many theme rows
 * exist.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.adapter.AdapterUserWorkTheme;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserWorkThemeBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import app.popup.SimpleGridSpacingDecoration;

import app.prefs.AppUtils;

import app.startup.TemplateLayout;

import java.util.List;

import io.reactivex.Observer;
import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

/**
 * The fragment acts as its own item click listener, set on the adapter in initView.
 */
public class UserWorkThemeFragment extends LazyLoadFragment implements BaseQuickAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    /**
     * Created once in initView; initData does nothing until it exists.
     */
    private AdapterUserWorkTheme themeAdapter;

    public static UserWorkThemeFragment newInstance() {
        UserWorkThemeFragment f = new UserWorkThemeFragment();
        return f;
    }

    /**
     * Unregisters the EventBus subscription made in initView.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        UserWorkThemeBean bean = (UserWorkThemeBean) adapter.getItem(position);
        if (bean == null) {
            return;
        }
        ThemeActivity.launch(appContext, bean.getThemeUrl());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        // Code 1001 triggers a full reload of the theme list.
        if (msg != null && msg.getCode() == 1001) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appContext != null) {
            // No observeOn here, so onNext also runs on the io thread, keeping both the query and
            // the logging off the main thread.
            Observable.just("")
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onError(Throwable t) {

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(String s) {
                            EventUtils.logEvent(appContext, "check_artwork_type", "type", "精选", "count", GreenDaoUtils.queryUserWorkTheme().size());
                        }

                    });
        }

    }

    public UserWorkThemeFragment() {
        // Required empty public constructor
    }

    @SuppressLint("CheckResult")
    @Override
    public void initData() {
        if (themeAdapter != null) {
            // The value 1 is ignored by the map; it only starts the chain that queries every theme
            // row at once.
            Observable.just(1)
                    .map(i -> GreenDaoUtils.queryUserWorkTheme())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<UserWorkThemeBean>>() {
                        @Override
                        public void onError(Throwable t) {

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(List<UserWorkThemeBean> list) {
                            // setNewData replaces the previous list completely, so a reload never
                            // leaves stale entries.
                            themeAdapter.setNewData(list);
                        }
                    });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_work_theme;
    }

    @Override
    public void initView() {
        // Registration pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(appContext, TemplateLayout.spanCount));
        // Empty view and spacing decoration are added only when the adapter is first created.
        if (themeAdapter == null) {
            themeAdapter = new AdapterUserWorkTheme();
            View emptyView = LayoutInflater.from(appContext).inflate(R.layout.empty_uesr_work, recyclerView, false);
            TextView emptyTextView = emptyView.findViewById(R.id.tv_empty);
            emptyTextView.setText("你的精选作品将会展示在这里");
            themeAdapter.setEmptyView(emptyView);
            recyclerView.addItemDecoration(new SimpleGridSpacingDecoration(TemplateLayout.spanCount, AppUtils.dp2px(appContext, 12f)));
        }
        // The click listener and adapter are set again on each call, so a newly found RecyclerView
        // still gets them.
        themeAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(themeAdapter);
    }

    @Override
    public void releaseResources() {
        // Guards against a call before initView has found the RecyclerView.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }

    }
}
