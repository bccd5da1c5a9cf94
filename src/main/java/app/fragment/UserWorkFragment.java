/*
 * Lists the user's unfinished artworks in a paged grid and, on tap, shows one reused popup with
 * that work's progress and thumbnail, from which it can be continued, restarted or deleted.
 * initView builds the adapter and wires the click and load-more listeners; initData loads the
 * first page off the main thread, and onLoadMoreRequested appends pages using the adapter's
 * current size as the offset. onWorkClick stores the tapped work and its position in fields that
 * the popup's restart and delete handlers read later, so those handlers depend on a tap having
 * happened first. An event with code 1000 reloads the first page.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.adapter.AdapterUserWork;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;

import app.prefs.AppPreferences;
import app.prefs.AppUtils;

import app.popup.GridSpacingDecoration;

import com.bumptech.glide.Glide;
import app.startup.TemplateLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.signature.ObjectKey;

import io.reactivex.Observer;
import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

/**
 * 作品fragment
 */
public class UserWorkFragment extends LazyLoadFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    private RecyclerView recyclerView;
    private ImageView thumbnailView;
    private TemplateActivity activity;
    private PopupWindow popupWindow;
    /**
     * Adapter position of the tapped work, set in onWorkClick and passed to removeItem after a
     * restart or delete.
     */
    private int selectedPosition;
    private View popupView;
    /**
     * Side length in pixels of the popup's square card, computed only when the popup view is first
     * inflated.
     */
    private int popupSize;
    /**
     * Refreshed from AppPreferences on every initData and fed into AppUtils.getWorkFileName, so it
     * decides which saved paint file path is built.
     */
    private boolean subscribed;
    private RelativeLayout deleteLayout;
    private RelativeLayout restartLayout;
    private UserWork selectedWork;
    private ImgInfoProgressView progressView;

    private AdapterUserWork adapter;

    /**
     * Does nothing before initView has created the adapter.
     */
    private void removeItem(int position) {
        if (adapter != null) {
            adapter.remove(position);
        }
    }

    /**
     * Logs the number of user works counted with argument 0 under the "check_artwork_type" event;
     * onResume runs it on an io thread, so the database count stays off the main thread.
     */
    private void reportIncompleteCount(Integer count) {
        if (activity != null) {
            EventUtils.logEvent(activity, "check_artwork_type", "type", "未完成", "count", GreenDaoUtils.queryUserWorkCount(0));
        }
    }

    /**
     * Wipes the saved work and opens its template again from scratch, in this order: delete the
     * paint file, delete the UserWork row, reset the template's progress fields, remove the grid
     * item, open the work, then have the activity refresh its other fragments.
     */
    @SuppressLint("CheckResult")
    private void onRestartConfirm(View view) {
        restartLayout.setVisibility(View.GONE);
        if (null != activity) {
            // Path is the app files directory, a slash, the name from getWorkFileName and the
            // suffix "paint"; onDeleteConfirm and onWorkClick build it the same way, so all three
            // refer to the same file.
            String pkg = activity.getFilesDir().getAbsolutePath() + "/" + AppUtils.getWorkFileName(subscribed, selectedWork.getSvgFileName(), selectedWork.getImgInfoId()) + "paint";
            File targetFile = new File(pkg);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            GreenDaoUtils.deleteUserWork(selectedWork);
            // The template is looked up from the in-memory selectedWork, which still holds its
            // fields after its row was deleted.
            ImgInfo imgInfo = GreenDaoUtils.queryImgInfoByProduct(selectedWork);
            if (imgInfo != null) {
                // Subscription, progress and painted flags go back to 0 and the gift count to -1
                // before the template row is written back.
                imgInfo.setIsSubscriptionUsed(0);
                imgInfo.setPaintProgress(0);
                imgInfo.setIsPainted(0);
                imgInfo.setToolGiftCount(-1);
                GreenDaoUtils.updateTemplate(imgInfo);
            }
            popupWindow.dismiss();
        }
        removeItem(selectedPosition);
        // Opens the work from the selectedWork object still held in memory, after its database row
        // is gone.
        openWork(selectedWork);
        activity.refreshFragmentsData();
    }


    /**
     * Only reveals the confirmation overlay inside the popup; nothing is deleted until
     * onDeleteConfirm runs.
     */
    private void showDeleteConfirm(View view) {
        deleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same cleanup as onRestartConfirm, plus setting the enter location to "my", but it does not
     * reopen the work; all steps after hiding the overlay run only while the fragment has an
     * activity.
     */
    @SuppressLint("CheckResult")
    private void onDeleteConfirm(View view) {
        deleteLayout.setVisibility(View.GONE);
        if (null != activity) {
            String pkg = activity.getFilesDir().getAbsolutePath() + "/" + AppUtils.getWorkFileName(subscribed, selectedWork.getSvgFileName(), selectedWork.getImgInfoId()) + "paint";
            File targetFile = new File(pkg);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            GreenDaoUtils.deleteUserWork(selectedWork);
            ImgInfo imgInfo = GreenDaoUtils.queryImgInfoByProduct(selectedWork);
            if (imgInfo != null) {
                imgInfo.setIsSubscriptionUsed(0);
                imgInfo.setPaintProgress(0);
                imgInfo.setIsPainted(0);
                imgInfo.setToolGiftCount(-1);
                imgInfo.setEnterLocation("my");
                GreenDaoUtils.updateTemplate(imgInfo);
            }

            popupWindow.dismiss();
            removeItem(selectedPosition);
            activity.refreshFragmentsData();
        }
    }

    private void onDeleteCancel(View view) {
        deleteLayout.setVisibility(View.GONE);
    }

    private void onPopupDismiss(View view) {
        popupWindow.dismiss();
    }

    /**
     * isFastClick makes a rapid second tap return early, so the work is not opened twice.
     */
    private void onContinueClick(View view) {
        if (AppUtils.isFastClick()) {
            return;
        }
        popupWindow.dismiss();
        ImgInfo imgInfo = GreenDaoUtils.queryImgInfoByProduct(selectedWork);
        if (imgInfo != null) {
            imgInfo.setEnterLocation("my");
        }
        openWork(selectedWork);
    }

    private void showRestartConfirm(View view) {
        restartLayout.setVisibility(View.VISIBLE);
    }

    private void onRestartCancel(View view) {
        restartLayout.setVisibility(View.GONE);
    }


    public static UserWorkFragment newInstance() {
        UserWorkFragment f = new UserWorkFragment();
        return f;
    }

    /**
     * Records the tapped work and position before the activity check, then shows the popup,
     * creating it on the first tap and only refreshing its content on later taps.
     */
    private void onWorkClick(BaseQuickAdapter adapter, View view, int position) {
        UserWork work = (UserWork) adapter.getItem(position);
        if (work == null) {
            return;
        }
        // appContext comes from LazyLoadFragment; without it no event is logged and no popup is
        // shown.
        if (appContext == null) {
            return;
        }
        EventUtils.logEvent(appContext, "tap_user_pic", EventUtils.buildWorkParams(work, false));
        selectedWork = work;
        selectedPosition = position;
        if (activity == null) {
            return;
        }

        // Tablets size the card as screen width minus 464 px, for example 1600 px wide gives 1136
        // px; phones subtract dp2px(activity, 92f) instead.
        if (null == popupView) {
            if (AppUtils.isTablet(activity)) {
                popupSize = AppUtils.getScreenWidth(activity) - 464;
                popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_incomplete_user_work, null);
            } else {
                popupSize = AppUtils.getScreenWidth(activity) - AppUtils.dp2px(activity, 92f);
                popupView = View.inflate(activity, R.layout.popupwindow_incomplete_user_work, null);
            }
        }

        // View lookups, card size and every button listener are set only here, so they are bound
        // once and reused for each later tap.
        if (popupWindow == null) {
            //参数为1.视图 2.宽 3.高
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setClippingEnabled(true);
            popupWindow.setAnimationStyle(R.style.anim_popupWindow);


            restartLayout = popupView.findViewById(R.id.rl_restart);
            deleteLayout = popupView.findViewById(R.id.rl_delete);
            progressView = popupView.findViewById(R.id.paint_progress_iv);
            thumbnailView = popupView.findViewById(R.id.id_img);
            CardView cardView = popupView.findViewById(R.id.id_card);
            cardView.getLayoutParams().width = popupSize;
            cardView.getLayoutParams().height = popupSize;
            popupView.findViewById(R.id.delete_ok).setOnClickListener(this::onDeleteConfirm);
            popupView.findViewById(R.id.delete_cancel).setOnClickListener(this::onDeleteCancel);
            popupView.findViewById(R.id.id_pop_dismiss).setOnClickListener(this::onPopupDismiss);
            popupView.findViewById(R.id.tv_continue).setOnClickListener(this::onContinueClick);
            popupView.findViewById(R.id.tv_uw_restart).setOnClickListener(this::showRestartConfirm);
            // Consume clicks so they don't reach the views below
            popupView.findViewById(R.id.rl_restart).setOnClickListener(v -> {

            });
            popupView.findViewById(R.id.tv_uw_restart_cancel).setOnClickListener(this::onRestartCancel);
            popupView.findViewById(R.id.tv_uw_restart_ok).setOnClickListener(this::onRestartConfirm);
            popupView.findViewById(R.id.tv_uw_delete).setOnClickListener(this::showDeleteConfirm);
        }

        // Per-tap content: progress and thumbnail are rebuilt for the newly selected work every
        // time the popup opens.
        progressView.setPaintProgress(work.getPaintProgress());

        // Glide's ObjectKey signature makes the work's signature part of the cache key, so a
        // changed signature loads a fresh image instead of a cached one.
        if (work.isRemotePic) {
            Glide.with(activity)
                    .load(work.thumbnailUrl)
                    .override(TemplateLayout.templateWidth, TemplateLayout.templateHeight)
                    .signature(new ObjectKey(work.getSignature()))
                    .into(thumbnailView);
        } else {
            String pkg = activity.getFilesDir().getAbsolutePath() + "/" + AppUtils.getWorkFileName(subscribed, work.getSvgFileName(), work.getImgInfoId()) + "paint";
            File file = new File(pkg);
            // If the file is absent, no load is made, and the reused view is cleared.
            if (file.exists()) {
                Glide.with(activity)
                        .load(file)
                        .override(TemplateLayout.templateWidth, TemplateLayout.templateHeight)
                        .signature(new ObjectKey(work.getSignature()))
                        .into(thumbnailView);
            } else {
                Glide.with(activity).clear(thumbnailView);
            }

        }

        // Shown centred over the activity's decor view at full screen size.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }

    /**
     * Always opens with false and the "normal" mode string, whichever popup button called it.
     */
    private void openWork(UserWork work) {
        AppUtils.openUserWork(activity, work, false, "normal");
    }

    // 返回true , 消费掉back事件
    public boolean handleBackPress() {
        // Closes one layer per press, innermost first: the delete overlay, then the restart
        // overlay, then the popup itself; false lets the host handle the press.
        if (deleteLayout != null && deleteLayout.getVisibility() == View.VISIBLE) {
            deleteLayout.setVisibility(View.GONE);
            return true;
        }
        if (restartLayout != null && restartLayout.getVisibility() == View.VISIBLE) {
            restartLayout.setVisibility(View.GONE);
            return true;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Casting to TemplateActivity means attaching this fragment to any other host throws
     * ClassCastException.
     */
    @Override
    public void onAttach(@org.jetbrains.annotations.NotNull Context context) {
        super.onAttach(context);
        activity = (TemplateActivity) context;
    }

    /**
     * Dismisses the popup so it does not outlive the fragment, and unregisters the EventBus
     * subscription made in initView.
     */
    @Override
    public void onDestroy() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The offset is the number of items already loaded: with 20 shown, the query starts at 20 and
     * asks for TemplateLayout.defaultCount more.
     */
    @Override
    public void onLoadMoreRequested() {
        if (adapter == null) {
            return;
        }
        Observable.just(adapter.getData().size())
                .map(start -> GreenDaoUtils.queryUserWork(start, TemplateLayout.defaultCount, 0))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<UserWork>>() {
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
                    public void onNext(List<UserWork> list) {
                        // An empty page ends paging via loadMoreEnd(true); a non-empty one is
                        // appended and the loader is re-armed.
                        if (list.size() > 0) {
                            adapter.addData(list);
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd(true);
                        }
                    }

                });
    }

    /**
     * Code 1000 reloads the first page, replacing whatever pages were already appended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> msg) {
        if (msg != null && msg.getCode() == 1000) {
            initData();
        }
    }

    /**
     * Runs the count query and event logging on an io thread each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        Observable.just(0)
                .map(i -> {
                    reportIncompleteCount(i);
                    return i;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();

    }

    public UserWorkFragment() {
        // Required empty public constructor
    }

    @SuppressLint("CheckResult")
    @Override
    public void initData() {
        // Updated before the query so the file paths built later in onWorkClick use the current
        // value.
        subscribed = AppPreferences.getNewUser220();
        // Before initView creates the adapter this loads nothing.
        if (adapter != null) {
            // Starts at offset 0 with the same third argument 0 that onLoadMoreRequested passes,
            // so both query the same set of works.
            Observable.just(0)
                    .map(i -> GreenDaoUtils.queryUserWork(0, TemplateLayout.defaultCount, i))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<UserWork>>() {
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
                        public void onNext(List<UserWork> list) {
                            // setNewData replaces the whole list, which also restarts paging from
                            // this first page.
                            adapter.setNewData(list);
                        }

                    });

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_work;
    }

    @Override
    public void initView() {
        // Registers for the EventBus events that onMessageEvent handles; onDestroy unregisters.
        EventBus.getDefault().register(this);
        recyclerView = rootView.findViewById(R.id.user_work_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(appContext, TemplateLayout.spanCount));
        recyclerView.setHasFixedSize(true);
        // Adapter, spacing decoration and empty view are built only once; later calls reuse the
        // existing adapter and its data.
        if (adapter == null) {
            adapter = new AdapterUserWork(new ArrayList<>());
            recyclerView.addItemDecoration(new GridSpacingDecoration(TemplateLayout.spanCount, AppUtils.dp2px(appContext, 12f), false));
            View emptyView = LayoutInflater.from(appContext).inflate(R.layout.empty_uesr_work, recyclerView, false);
            TextView emptyTextView = emptyView.findViewById(R.id.tv_empty);
            emptyTextView.setText("目前还没有正在进行中的画作");
            adapter.setEmptyView(emptyView);
        }
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onWorkClick);
        adapter.setOnLoadMoreListener(this, recyclerView);
        // Keeps load-more from firing when the first page does not fill the screen.
        adapter.disableLoadMoreIfNotFullPage();
    }

    @Override
    public void releaseResources() {
        // Returns the grid to the top through AppUtils.scrollToTop.
        AppUtils.scrollToTop(recyclerView);
    }

}
