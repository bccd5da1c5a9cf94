/*
 * Shows a task-reward list that a presenter drives. loadData reads the entry location from the
 * launching intent and asks the presenter for data. The presenter answers through the view
 * methods, which show or hide the loading, progress and error layers or pass over the items.
 * showItems builds the adapter, and clicks on item children and on the toolbar go back to the
 * presenter or open other screens. A scroll listener fades the header background in as the list
 * moves, and onResume asks the presenter to refresh each time the screen comes back.
 */
package com.obtetro.coloringbynumber.activity.mickeyActivity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mickey.MickeyContract;
import app.mickey.MickeyPresenter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.WebViewActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.base.BaseMvpActivity;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.MickeyIpMultipleItem;
import com.obtetro.coloringbynumber.tools.EventUtils;

import app.prefs.ActivationUtils;
import app.prefs.AppUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MickeyActivity extends BaseMvpActivity<MickeyPresenter> implements MickeyContract.MickeyView,
        BaseQuickAdapter.OnItemChildClickListener, View.OnClickListener {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ConstraintLayout errorView;
    private ConstraintLayout loadingView;
    private ImageView backButton;
    private Button retryButton;
    private AdapterMickeyIp adapter;
    /**
     * Set by start() through the intent and copied here by loadData, then sent with analytics
     * events; it stays null until loadData runs.
     */
    private String enterLocation = null;
    /**
     * Adds up every dy passed to the scroll listener, which gives the distance in pixels the list
     * has moved from its top.
     */
    private int scrollOffset = 0; //垂直滚动的累计偏移量
    /**
     * Set in initViews to 155dp converted to pixels; at or beyond this offset the header
     * background is fully opaque.
     */
    private int scrollThreshold; // 设置滚动的偏移量阈值

    @Override
    public int getLayoutId() {
        return R.layout.activity_mickey;
    }

    @Override
    public MickeyPresenter createPresenter() {
        return new MickeyPresenter();
    }

    /**
     * 启动界面。
     *
     * @param context       上下文
     * @param enterLocation 进入位置
     */
    public static void start(Context context, String enterLocation) {
        // The extra key must match the one loadData reads.
        Intent starter = new Intent(context, MickeyActivity.class);
        starter.putExtra("enterLocation", enterLocation);
        context.startActivity(starter);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        errorView.setVisibility(View.VISIBLE);
        // The retry listener is attached each time the error layer is shown, replacing any earlier
        // one.
        retryButton.setOnClickListener(this::onRetryClicked);
    }

    @Override
    public void hideError() {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showItems(List<MickeyIpMultipleItem> items) {
        // A new adapter is built on each call, so every result replaces the whole list.
        adapter = new AdapterMickeyIp(items);
        adapter.setOnItemChildClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        if (presenter != null) {
            // The stored reached flag is the inverse of the presenter's isNotReached.
            ActivationUtils.setMickeyReached(!presenter.isNotReached());
            EventUtils.logEvent(this, "taskreward_activity_show",
                    "location", enterLocation,
                    "isReached", presenter.isNotReached() ? "no" : "yes");
            // The count is logged before it is incremented, so each log carries the value stored
            // before this display.
            EventUtils.logCountEvent(this, "taskreward_activity_show_count", ActivationUtils.getMickeyShowCount());
            ActivationUtils.increaseMickeyShowCount();
        }
    }

    @Override
    public void refreshAdapter() {
        // Guards against calls made before showItems has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onRetryClicked(View view) {
        EventUtils.logEvent(this, "network_retry",
                "location", "theme_inner");
        // Hides the error layer, then repeats the request; loadData reads the entry location from
        // the intent again.
        hideError();
        loadData();
    }

    @Override
    public void loadData() {
        // Read again on every call, including retries.
        enterLocation = getIntent().getStringExtra("enterLocation");
        if (presenter != null) {
            presenter.requestData(enterLocation);
        }
    }

    @Override
    public void initViews() {
        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.mickey_recycler);
        errorView = findViewById(R.id.error_view);
        retryButton = findViewById(R.id.btn_try_again);
        loadingView = findViewById(R.id.loading_view);
        findViewById(R.id.mickey_tool_bar_share).setOnClickListener(this);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        RelativeLayout bestWeekBg = findViewById(R.id.best_week_bg);
        TextView titleTv = findViewById(R.id.title);
        titleTv.setText("米奇的甜蜜派对");
        // The background starts fully transparent, and the scroll listener below fades it in.
        bestWeekBg.setAlpha(0f);
        scrollThreshold = AppUtils.dp2px(this, 155.0f);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                scrollOffset += dy;
                if (scrollOffset < scrollThreshold) {
                    // Linear fade: with a threshold of 400 px, an offset of 100 px gives alpha
                    // 0.25.
                    float alpha = (float) scrollOffset / scrollThreshold;
                    bestWeekBg.setAlpha(alpha);
                } else {
                    bestWeekBg.setAlpha(1f);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            // Two event codes go out to subscribers before the screen closes.
            EventBus.getDefault().post(new MessageEvent<>(1000));
            EventBus.getDefault().post(new MessageEvent<>(1009));
            finish();
        } else if (i == R.id.mickey_tool_bar_share) {
            EventUtils.logEvent(this, "taskreward_activity_share");
            if (presenter != null) {
                // The shared flag is stored before the presenter's share call is made.
                ActivationUtils.setMickeyShared(true);
                presenter.share(this, presenter.getShareInfo());
            }
        }
    }

    @Override
    public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        // Clicks on a position that has no item are ignored.
        MickeyIpMultipleItem item = (MickeyIpMultipleItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        int per;
        switch (view.getId()) {
            case R.id.mickey_header_left_btn:
                // 跳转到相应的主题
                EventUtils.logEvent(this, "taskreward_activity_theme");
                ThemeActivity.launch(this, item.leftThemeUrl);
                break;
            case R.id.mickey_header_right_btn:
                EventUtils.logEvent(this, "taskreward_activity_shop",
                        "location", "activity",
                        "url", item.rightShopUrl);
                WebViewActivity.open(this, item.rightShopUrl);
                break;
            case R.id.iv_gift:
                // 领取任务的奖励
                if (presenter != null) {
                    presenter.receiveGift(this, item, position);
                }
                break;
            case R.id.tv_step_1_btn:
            case R.id.tv_step_2_btn:
            case R.id.tv_step_3_btn:
                if (presenter != null) {
                    // Each step button carries its step as the view tag, which must be an Integer;
                    // a null tag or a tag of another type throws here.
                    per = (int) view.getTag();
                    presenter.onStepClick(this, item, per);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The superclass sees Back first, and the screen is finished here only if it does not
            // consume the key; other keys return false without reaching the superclass.
            if (super.onKeyDown(keyCode, event)) {
                return true;
            }
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // Runs on every resume, including the first one after creation.
            presenter.refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // isStopped comes from the base activity; this class sets it but never clears it.
        isStopped = true;
    }
}
