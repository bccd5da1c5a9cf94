/*
 * Lists the user's unfinished works in a paged grid, and tapping one opens a popup over the
 * activity from which the work can be continued, restarted or deleted. Database reads run on an io
 * thread, and their results reach the adapter on the main thread; scrolling to the end requests
 * further pages. The popup view and its click handlers are built once and then reused, so they act
 * on mCurrentWork and mCurrentPosition, which showPopWindow sets before each show. An event bus
 * message reloads the first page, and back presses close the popup's overlays from the innermost
 * outward.
 */
package com.obtetro.coloringbynumber.fragment;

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

import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.adapter.AdapterUserWork;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.view.GridSpacingItemDecoration;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;

import io.reactivex.Observer;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserWorkIncompleteFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {

    public RecyclerView recyclerView;
    public AdapterUserWork mAdapter;

    public PopupWindow mPopUpWindow;
    public View mPopContentView;
    /**
     * Most recently tapped work. The popup's handlers are created only once and read this field at
     * click time, so it must be set before the popup is shown.
     */
    public UserWork mCurrentWork;
    public ImgInfoProgressView mUserWorkProgressIv;
    public ImageView mPaintImg;
    public RelativeLayout mRlDelete;
    public RelativeLayout mRlRestart;
    /**
     * Adapter position of mCurrentWork, taken at tap time; the delete and restart handlers remove
     * the row at this position.
     */
    public int mCurrentPosition;
    /**
     * Side length in pixels of the square preview card, computed once when the popup view is first
     * inflated.
     */
    public int cardWidth;
    /**
     * Preference flag passed to Utils.getSvgName each time a paint file path is built for a work.
     */
    public boolean newUser220;
    public TemplateActivity mActivity;

    /**
     * Does nothing before initView has created the adapter.
     */
    private void deleteItem(int position) {
        if (mAdapter != null) {
            mAdapter.remove(position);
        }
    }

    public static UserWorkIncompleteFragment newInstance() {
        return new UserWorkIncompleteFragment();
    }

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_user_work;
    }

    @Override
    public void initData() {
        // Read again on every load, because each paint file path built afterwards depends on it.
        newUser220 = SPFUtils.getNewUser220();
        // Skipped until initView has created the adapter, so a call made before the view exists
        // loads nothing.
        if (mAdapter != null) {
            // Queries the first page of up to TemplateConfig.LIMIT works on an io thread and
            // replaces the adapter's data on the main thread. Query errors are ignored and leave
            // the list as it was.
            Observable.just(0)
                    .map(integer -> GreenDaoUtils.queryUserWork(0, TemplateConfig.LIMIT, integer))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<UserWork>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(List<UserWork> list) {
                            mAdapter.setNewData(list);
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
        // Paired with the unregister call in onDestroy; while registered, onMessageEvent can
        // reload the list.
        EventBus.getDefault().register(this);
        recyclerView = contentView.findViewById(R.id.user_work_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, TemplateConfig.templateSpanCount));
        recyclerView.setHasFixedSize(true);
        // The adapter outlives view recreation, so its spacing decoration and empty-state view are
        // set up only the first time. A new RecyclerView still receives the existing adapter and
        // the listeners below.
        if (mAdapter == null) {
            mAdapter = new AdapterUserWork(new ArrayList<>());
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(TemplateConfig.templateSpanCount, Utils.dip2px(mContext, 12f), false));
            View view = LayoutInflater.from(mContext).inflate(R.layout.empty_uesr_work, recyclerView, false);
            TextView tvEmpty = view.findViewById(R.id.tv_empty);
            tvEmpty.setText("目前还没有正在进行中的画作");
            mAdapter.setEmptyView(view);
        }
        recyclerView.setAdapter(mAdapter);
        // Handlers are reattached on every initView so they bind to the current RecyclerView.
        mAdapter.setOnItemClickListener((adapter, view, position) -> showPopWindow(adapter, view, position));
        mAdapter.setOnLoadMoreListener(this, recyclerView);
        // Turns paging off while the first page does not fill the screen, so a short list does not
        // request more rows straight away.
        mAdapter.disableLoadMoreIfNotFullPage();
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Unchecked cast: attaching this fragment to any activity other than a TemplateActivity
        // throws ClassCastException here.
        mActivity = (TemplateActivity) context;
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed before teardown so its window is not left showing after the
        // fragment is destroyed.
        if (mPopUpWindow != null) {
            mPopUpWindow.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles back presses forwarded by the activity, closing one layer per press: first the
     * delete confirmation, then the restart confirmation, then the popup. Returns true when
     * something was closed and false so the activity can handle the press itself.
     */
    public boolean onKeyDown() {
        if (mRlDelete != null && mRlDelete.getVisibility() == View.VISIBLE) {
            mRlDelete.setVisibility(View.GONE);
            return true;
        } else if (mRlRestart != null && mRlRestart.getVisibility() == View.VISIBLE) {
            mRlRestart.setVisibility(View.GONE);
            return true;
        } else if (mPopUpWindow != null && mPopUpWindow.isShowing()) {
            mPopUpWindow.dismiss();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        if (mAdapter == null) {
            return;
        }
        // Passes the number of rows already shown as the first query argument, where initData
        // passes 0. For example, if LIMIT were 20, a request after two full pages would pass 40.
        Observable.just(mAdapter.getData().size())
                .map(integer -> GreenDaoUtils.queryUserWork(integer, TemplateConfig.LIMIT, 0))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<UserWork>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<UserWork> list) {
                        // An empty page ends paging, and loadMoreEnd(true) also hides the
                        // end-of-list footer; a non-empty page is appended and paging continues.
                        if (list.size() > 0) {
                            mAdapter.addData(list);
                            mAdapter.loadMoreComplete();
                        } else {
                            mAdapter.loadMoreEnd(true);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> messageEvent) {
        if (messageEvent != null) {
            switch (messageEvent.getCode()) {
                // Code 1000 reloads the first page; every other code is ignored.
                case 1000: {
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
        // Logs an analytics event carrying the count of unfinished works. The count query runs on
        // an io thread and the emitted value is discarded.
        Observable.just(0).map(integer -> {
            if (mActivity != null) {
                EventUtils.recordThinkDataEvent(mActivity, "check_artwork_type", "type", "未完成", "count", GreenDaoUtils.queryUserWorkCount(0));
            }
            return integer;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    public void scrollToTop() {
        Utils.scrollToTop(recyclerView);
    }

    private void showPopWindow(BaseQuickAdapter adapter, View view, int position) {
        UserWork userWork = (UserWork) adapter.getItem(position);
        // Taps on a row with no item, or taps after the fragment has lost its context, are ignored
        // before anything is recorded.
        if (userWork == null || mContext == null) {
            return;
        }
        // The tap is recorded and the current work is set even when mActivity is null and no popup
        // follows.
        EventUtils.recordThinkDataEvent(mContext, "tap_user_pic", EventUtils.assembleUserPicProperty(userWork, false));
        mCurrentWork = userWork;
        mCurrentPosition = position;
        if (mActivity == null) {
            return;
        }
        // The content view and card size are computed only once. Tablets subtract a fixed 464
        // pixels from the device width, while phones subtract 92dp; for example, on a
        // 1080-pixel-wide screen where 92dp converts to 276 pixels, the card is 804 pixels.
        if (mPopContentView == null) {
            if (Utils.isTabletDevice(mActivity)) {
                cardWidth = Utils.getDeviceWidth(mActivity) - 464;
                mPopContentView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_incomplete_user_work, null);
            } else {
                cardWidth = Utils.getDeviceWidth(mActivity) - Utils.dip2px(mActivity, 92f);
                mPopContentView = View.inflate(mActivity, R.layout.popupwindow_incomplete_user_work, null);
            }
        }
        // Views and handlers are wired only when the popup is first created. Every handler reads
        // mCurrentWork and mCurrentPosition at click time rather than capturing the work tapped
        // first.
        if (mPopUpWindow == null) {
            mPopUpWindow = new PopupWindow(mPopContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPopUpWindow.setClippingEnabled(true);
            mPopUpWindow.setAnimationStyle(R.style.anim_popupWindow);
            mRlRestart = mPopContentView.findViewById(R.id.rl_restart);
            mRlDelete = mPopContentView.findViewById(R.id.rl_delete);
            mUserWorkProgressIv = mPopContentView.findViewById(R.id.paint_progress_iv);
            mPaintImg = mPopContentView.findViewById(R.id.id_img);
            CardView cardView = mPopContentView.findViewById(R.id.id_card);
            // Setting both dimensions to cardWidth makes the card square.
            cardView.getLayoutParams().width = cardWidth;
            cardView.getLayoutParams().height = cardWidth;
            // Delete removes the saved paint file and the work's database row. It then resets the
            // matching template's subscription use, progress, painted flag and tool gift count,
            // sets its entry location to "my", removes the list row and asks the activity to
            // refresh its fragments.
            mPopContentView.findViewById(R.id.delete_ok).setOnClickListener((view1) -> {
                mRlDelete.setVisibility(View.GONE);
                if (mActivity == null) {
                    return;
                }
                String path = mActivity.getFilesDir().getAbsolutePath() + "/" + Utils.getSvgName(newUser220, mCurrentWork.getSvgFileName(), mCurrentWork.getImgInfoId()) + "paint";
                File file = new File(path);
                file.delete();
                GreenDaoUtils.deleteUserWork(mCurrentWork);
                ImgInfo imgBean;
                imgBean = GreenDaoUtils.queryImgInfoByProduct(mCurrentWork);
                if (imgBean != null) {
                    imgBean.setIsSubscriptionUsed(0);
                    imgBean.setPaintProgress(0f);
                    imgBean.setIsPainted(0);
                    imgBean.setToolGiftCount(-1);
                    imgBean.setEnterLocation("my");
                    GreenDaoUtils.updateTemplate(imgBean);
                }
                mPopUpWindow.dismiss();
                deleteItem(mCurrentPosition);
                mActivity.refreshFragmentsData();
            });
            mPopContentView.findViewById(R.id.delete_cancel).setOnClickListener((view1) -> mRlDelete.setVisibility(View.GONE));
            mPopContentView.findViewById(R.id.id_pop_dismiss).setOnClickListener((view1) -> mPopUpWindow.dismiss());
            // Continue closes the popup and opens the painting screen for the current work.
            mPopContentView.findViewById(R.id.tv_continue).setOnClickListener((view1) -> {
                mPopUpWindow.dismiss();
                ImgInfo imgInfo = GreenDaoUtils.queryImgInfoByProduct(mCurrentWork);
                if (imgInfo != null) {
                    imgInfo.setEnterLocation("my");
                }
                startPaintActivity(mCurrentWork);
            });
            // Restart and delete each show a confirmation overlay inside the popup, and onKeyDown
            // hides these overlays before it closes the popup.
            mPopContentView.findViewById(R.id.tv_uw_restart).setOnClickListener((view1 -> mRlRestart.setVisibility(View.VISIBLE)));
            // Swallow clicks on the restart overlay
            mPopContentView.findViewById(R.id.rl_restart).setOnClickListener((v) -> {});
            mPopContentView.findViewById(R.id.tv_uw_restart_cancel).setOnClickListener((v -> mRlRestart.setVisibility(View.GONE)));
            // Restart clears the same saved state as delete, except the entry location. It then
            // removes the row, opens the work for painting and refreshes the activity's fragments.
            mPopContentView.findViewById(R.id.tv_uw_restart_ok).setOnClickListener((v) -> {
                mRlRestart.setVisibility(View.GONE);
                if (mActivity != null) {
                    String path = mActivity.getFilesDir().getAbsolutePath() + "/" + Utils.getSvgName(newUser220, mCurrentWork.getSvgFileName(), mCurrentWork.getImgInfoId()) + "paint";
                    File file = new File(path);
                    file.delete();
                    GreenDaoUtils.deleteUserWork(mCurrentWork);
                    ImgInfo imgInfo = GreenDaoUtils.queryImgInfoByProduct(mCurrentWork);
                    if (imgInfo != null) {
                        imgInfo.setIsSubscriptionUsed(0);
                        imgInfo.setPaintProgress(0f);
                        imgInfo.setIsPainted(0);
                        imgInfo.setToolGiftCount(-1);
                        GreenDaoUtils.updateTemplate(imgInfo);
                    }
                    mPopUpWindow.dismiss();
                }
                deleteItem(mCurrentPosition);
                startPaintActivity(mCurrentWork);
                mActivity.refreshFragmentsData();
            });
            mPopContentView.findViewById(R.id.tv_uw_delete).setOnClickListener((view1) ->
                    mRlDelete.setVisibility(View.VISIBLE)
            );
        }
        // Per-show state: the progress view and the preview image are updated for the tapped work
        // every time the popup opens.
        mUserWorkProgressIv.setPaintProgress(userWork.getPaintProgress());
        // Remote works load their thumbnail URL, and local works load the saved paint file. The
        // signature is part of the image cache key, so a changed signature forces a fresh load. If
        // the local file is missing, the image view is cleared.
        if (userWork.isRemotePic) {
            Glide.with(mActivity).load(userWork.thumbnailUrl).override(TemplateConfig.templateWidth, TemplateConfig.templateHeight).signature(new ObjectKey(userWork.getSignature())).into(mPaintImg);
        } else {
            File file = new File(mActivity.getFilesDir().getAbsolutePath() + "/"+Utils.getSvgName(newUser220, userWork.getSvgFileName(), userWork.getImgInfoId())+"paint");
            if (file.exists()) {
                Glide.with(mActivity)
                        .load(file)
                        .override(TemplateConfig.templateWidth, TemplateConfig.templateHeight)
                        .signature(new ObjectKey(userWork.getSignature()))
                        .into(mPaintImg);
            } else {
                Glide.with(mActivity).clear(mPaintImg);
            }
        }

        // Shown centered over the activity's decor view; with MATCH_PARENT dimensions, the popup
        // covers the whole window.
        mPopUpWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void startPaintActivity(UserWork userWork) {
        Utils.startPathActivityFromProduct(mActivity, userWork, false, "normal");
    }
}
