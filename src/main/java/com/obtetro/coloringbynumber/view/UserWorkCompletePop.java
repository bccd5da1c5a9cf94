/*
 * Shows a popup for a finished coloring work, with actions to restart, share, delete and save it.
 * showPop stores the work, creates the media scanner once and starts the preview. Remote works
 * load a finished image through Glide, while local works parse their SVG on an io thread and
 * replay the drawing animation in SharePathView. save() either downloads and stores the remote
 * image, or renders a video and thumbnail to external storage and registers them with the media
 * scanner. Restart and delete open confirmation overlays, taps are forwarded to an
 * OnClickListener, and dismissing disposes the parse and stops the animations.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.signature.ObjectKey;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.TemplateConfig;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.svg.SvgEntity;
import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.ShareUtils;
import com.obtetro.coloringbynumber.tools.SingleMediaScanner;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.tools.XmlParserUtils;

import io.reactivex.Observer;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.InputStream;

import io.reactivex.disposables.Disposable;

public class UserWorkCompletePop extends PopupWindow {

    public Context mContext;
    public OnClickListener mListener;
    public RelativeLayout mDeleteRl, mRlRestart;
    public RelativeLayout mLlUwBottom; //底部layout
    public SharePathView mSharePathView; //用于生成动画视频等
    /**
     * Holds the subscription of the SVG parse started in initPathView, so the dismiss listener can
     * cancel a parse that is still running.
     */
    public Disposable mPathDisposable;
    public SavePaintProgressView mSavePaintProgressView; //用于显示保存动画的进度条
    public UserWork mUserWork;
    public SingleMediaScanner singleMediaScanner;
    /**
     * Set when a local save begins and cleared on render success or error. While it is set, save()
     * returns at once and onBack swallows the back press.
     */
    public boolean mIsSavingVideo; //正在保存视频
    /**
     * Reset to false in showPop, so each shown work renders once. After that, save() only shows
     * the saved toast.
     */
    public boolean mHaveSaveVideo; //是否已经保存过视频
    /**
     * Read once here and passed to every three-argument Utils.getSvgName call, so the same SVG
     * name is used for parsing, the image file and the mp4 path.
     */
    public boolean newUser220;

    public UserWorkCompletePop(Context context) {
        mContext = context;
        newUser220 = SPFUtils.getNewUser220();
        setClippingEnabled(true);
        setAnimationStyle(R.style.anim_popupWindow);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        initView();
    }

    /**
     * Relies on mUserWork, which showPop assigns just before calling this.
     */
    private void initPathView() {
        if (mUserWork.isRemotePic) {
            // If finishPicUrl fails, Glide falls back to thumbnailUrl. override decodes at the
            // template size, and the work's signature keys the cache so a changed work is not
            // served from an old entry.
            Glide.with(mContext)
                    .load(mUserWork.finishPicUrl)
                    .error(Glide.with(mContext).load(mUserWork.thumbnailUrl))
                    .override(TemplateConfig.templateWidth, TemplateConfig.templateHeight)
                    .signature(new ObjectKey(mUserWork.getSignature()))
                    .into(mSharePathView);
        } else {
            boolean isTexture = Utils.isTexture(
                    mUserWork
            );
            // A VIP subscription or store-review mode each turn on subscription mode in the view;
            // in any other case no call is made.
            if (SPFUtils.getIsVIPUser(mContext)) {//订阅了VIP
                mSharePathView.setUserSubscription(true);
            } else if (AdUtils.checkIsStoreReview(mContext)) {
                mSharePathView.setUserSubscription(true);
            }
            //要不要设置全局图片的高宽度?
            mSharePathView.setIsColorTexture(isTexture, mContext,
                    Utils.getSvgName(newUser220, mUserWork.getSvgFileName(), mUserWork.getImgInfoId()));
            mSharePathView.post(() -> {
            });
            // The emitted file name is not used inside map; the parse target is computed again
            // from mUserWork through getSvgName.
            Observable.just(mUserWork.getSvgFileName())
                    .map(userWorkSvgFileName -> {
                        SvgEntity svgEntity = new SvgEntity();
                        // The flag is raised only around parseSvg. If parseSvg throws, the reset
                        // below is skipped, so onError clears the flag instead.
                        XmlParserUtils.sStartParseSvg = true;
                        XmlParserUtils.parseSvg(svgEntity,
                                Utils.getSvgName(newUser220, mUserWork.getSvgFileName(), mUserWork.getImgInfoId()), true);
                        XmlParserUtils.sStartParseSvg = false;
                        return svgEntity;
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SvgEntity>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mPathDisposable = d;
                        }

                        @Override
                        public void onNext(SvgEntity svgEntity) {
                            // Runs on the main thread because of observeOn, so the view can take
                            // the parsed entity, start its animation and redraw directly.
                            mSharePathView.setSvgEntity(svgEntity);
                            mSharePathView.showShareAnimation();
                            mSharePathView.invalidate();
                        }

                        @Override
                        public void onError(Throwable e) {
                            XmlParserUtils.sStartParseSvg = false;
                            LogUtils.Loge("TAG==parseSvgError", e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    private void initView() {
        View rootView = View.inflate(mContext, R.layout.popupwindow_complete_user_work, null);
        setContentView(rootView);

        mRlRestart = rootView.findViewById(R.id.rl_restart);
        mDeleteRl = rootView.findViewById(R.id.rl_delete);
        mLlUwBottom = rootView.findViewById(R.id.ll_uw_bottom);
        mSharePathView = rootView.findViewById(R.id.share_path_view);
        mSavePaintProgressView = rootView.findViewById(R.id.sp_uw);
        ImageView ivDismiss = rootView.findViewById(R.id.id_pop_dismiss);
        TextView tvShare = rootView.findViewById(R.id.tv_share);
        TextView tvRestart = rootView.findViewById(R.id.tv_uw_restart);
        TextView tvRestartCancel = rootView.findViewById(R.id.tv_uw_restart_cancel);
        TextView tvRestartOk = rootView.findViewById(R.id.tv_uw_restart_ok);
        TextView tvDelete = rootView.findViewById(R.id.tv_uw_delete);
        TextView tvSave = rootView.findViewById(R.id.tv_uw_save);

        TextView deleteCancelTv = rootView.findViewById(R.id.delete_cancel_tv);
        TextView deleteOkTv = rootView.findViewById(R.id.delete_ok_tv);

        // Cancelling only hides the overlay. Confirming hides it first and then reports onDelete.
        deleteCancelTv.setOnClickListener(v -> mDeleteRl.setVisibility(View.GONE));
        deleteOkTv.setOnClickListener(v -> {
            mDeleteRl.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onDelete();
            }
        });

        ivDismiss.setOnClickListener(v -> dismiss());
        tvShare.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onShare();
            }
        });
        tvRestart.setOnClickListener(v -> mRlRestart.setVisibility(View.VISIBLE));
        // The empty listener makes the overlay clickable, so it consumes taps that would otherwise
        // reach the buttons beneath it. The delete overlay below does the same.
        mRlRestart.setOnClickListener(v -> {
        });
        tvRestartCancel.setOnClickListener(v -> mRlRestart.setVisibility(View.GONE));
        // Confirming a restart leaves the overlay visible; setRestartViewGone hides it.
        tvRestartOk.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onRestart();
            }
        });
        mDeleteRl.setOnClickListener(v -> {
        });
        tvDelete.setOnClickListener(v -> mDeleteRl.setVisibility(View.VISIBLE));
        //保存按钮
        tvSave.setOnClickListener(v -> {
            if (mListener != null) mListener.onSave();
        });

        // Cancels any pending parse, resets the progress view, slides the bottom bar back into
        // view, then stops and releases the path view, so the next showPop starts from a clean
        // state.
        setOnDismissListener(() -> {
            if (mPathDisposable != null) mPathDisposable.dispose();
            if (mSavePaintProgressView != null) {
                mSavePaintProgressView.cancleAnimation();
                mSavePaintProgressView.setVisibility(View.INVISIBLE);
                saveLayoutUpAndDownAnimation(mLlUwBottom, true);
            }
            mSharePathView.stopShareAnimation();
            mSharePathView.release();
        });
    }

    /**
     * The bottom bar slides out when this is called. The callbacks show the progress view on
     * start, slide the bar back when the circle ends and begin video rendering on success.
     */
    private void saveImgAndVideo() {
        mSavePaintProgressView.startAnimation(new SavePaintProgressView.IAnimationListener() {
            @Override
            public void onAnimationStart() {
                mSavePaintProgressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd() {
                mSavePaintProgressView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCircleEnd() {
                saveLayoutUpAndDownAnimation(mLlUwBottom, true);
            }

            @Override
            public void onAnimationSuccess() {
                saveShareVideo(mSharePathView, mSavePaintProgressView, mUserWork);
            }
        });
        saveLayoutUpAndDownAnimation(mLlUwBottom, false);
    }

    /**
     * 底部的view显示或隐藏的动画(上下滑动并渐变)
     */
    private void saveLayoutUpAndDownAnimation(RelativeLayout rlContainer, boolean showLayout) {
        PropertyValuesHolder alpha, translateY;
        if (showLayout) {
            alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            translateY = PropertyValuesHolder.ofFloat("translationY", 100f, 0f);
        } else {
            alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            translateY = PropertyValuesHolder.ofFloat("translationY", 0f, 100f);
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(rlContainer, alpha, translateY);
        objectAnimator.setDuration(450);
        objectAnimator.start();
    }

    /**
     * 保存分享的缩略图
     */
    private void saveShareImg() {
        if (mSharePathView != null) {
            // The bitmap is saved under the three-argument SVG name and then recycled. The saved
            // toast is shown even when no bitmap came back.
            Bitmap b = mSharePathView.getTemplateBitmap();
            if (b != null) ShareUtils.saveImageToGallery(b, Utils.getSvgName(newUser220, mUserWork.getSvgFileName(), mUserWork.getImgInfoId()));
            if (b != null && !b.isRecycled()) b.recycle();
            Utils.makeText(R.string.saved);
        }
    }

    //保存分享的视频  生成缩略图保存、生成视频保存
    private void saveShareVideo(SharePathView sharePathView, SavePaintProgressView savePaintProgressView, UserWork userWork) {
        if (sharePathView != null) {
            // The file name must be set before image2Video starts rendering. Each callback below
            // switches to the main thread through a one-item Observable before it touches views or
            // state.
            sharePathView.setVideoFileName(Utils.getSvgName(userWork));
            sharePathView.image2Video(new SharePathView.IVideoListener() {

                @SuppressLint("CheckResult")
                @Override
                public void onSuccess() {
                    Observable.just("")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(str -> {
                                saveShareImg();
                                // The thumbnail and the video are looked up in the same "Paint By
                                // Number" folder at the root of external storage.
                                String videoPathName = Environment.getExternalStorageDirectory() + "/Paint By Number/";
                                File beforeFile = new File(videoPathName, Utils.getSvgName(userWork) + ".jpg");
                                File afterFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + "/Paint By Number/", Utils.getSvgName(newUser220, mUserWork.getSvgFileName(), mUserWork.getImgInfoId())
                                        + ".mp4");
                                // The jpg and mp4 paths are both passed to scanFile.
                                scanFile(beforeFile.getAbsolutePath(), afterFile.getAbsolutePath());
                                // Recorded only after the scan, so later save() calls show the
                                // saved toast instead of rendering again.
                                mHaveSaveVideo = true;
                                mIsSavingVideo = false;
                            });
                }

                @Override
                public void onError() {
                    // Only the busy flag is cleared and mHaveSaveVideo stays false, so a later
                    // save() tries the whole render again.
                    mIsSavingVideo = false;
                }

                @SuppressLint("CheckResult")
                @Override
                public void onProgressChange(int progressRate) {
                    LogUtils.log("progressRate=" + progressRate);
                    if (savePaintProgressView != null) {
                        // The shown value is one above the reported rate. For example, 0 shows 1
                        // and 99 shows 100.
                        Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(s -> savePaintProgressView.setProgress(progressRate + 1));

                    }
                }
            });
        }
    }

    //通知系统更新相册信息
    private void scanFile(String... paths) {
        // Nothing is scanned unless the app is available. The
        // scanner itself is created in showPop.
        if (Utils.getApp() != null && paths != null) {
            for (String path : paths) {
                // singleMediaScanner is created in showPop, so this relies on showPop having run
                // once.
                singleMediaScanner.scanFile(path, null);
            }
        }
    }

    /**
     * 点击返回如果需要处理子布局
     */
    public boolean onBack() {
        // Returns true whenever the press was handled. During a save it is swallowed. Otherwise
        // the delete overlay closes first, then the restart overlay, then the popup itself. It
        // returns false only when none of these apply.
        if (mIsSavingVideo) return true;
        if (mDeleteRl != null && mDeleteRl.getVisibility() == View.VISIBLE) {
            mDeleteRl.setVisibility(View.GONE);
            return true;
        } else if (mRlRestart != null && mRlRestart.getVisibility() == View.VISIBLE) {
            mRlRestart.setVisibility(View.GONE);
            return true;
        } else if (isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    public void release() {
        // The scanner outlives dismissals because showPop reuses it, so it is released here and
        // not in the dismiss listener.
        if (singleMediaScanner != null) singleMediaScanner.release();
    }

    public void save() {
        if (mUserWork == null) return;
        // The download, file write and scan all run on the io thread inside map. The returned 0
        // only signals onNext to show the toast on the main thread. An empty path skips the scan
        // but still reports saved.
        if (mUserWork.isRemotePic) {
            Api
                    .getApiService()
                    .downloadFileFromNet(mUserWork.finishPicUrl).toObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(responseBody -> {
                        InputStream stream = responseBody.byteStream();
                        String path = ShareUtils.savePhotoStream(stream, mUserWork.getSvgFileName());
                        if (!TextUtils.isEmpty(path)) {
                            scanFile(new File(path).getAbsolutePath());
                        }
                        return 0;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Integer i) {
                            Utils.makeText(R.string.saved);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.Loge("TAG==remoteSaveError", e.getMessage());
                            Utils.makeText("保存失败");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            if (mIsSavingVideo) {
                return;
            }
            if (mHaveSaveVideo) {
                Utils.makeText(R.string.saved);
                return;
            }
            // Set before the animation starts, so repeated taps during the render hit the early
            // return above.
            mIsSavingVideo = true;
            saveImgAndVideo();
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setRestartViewGone() {
        if (mRlRestart != null) {
            mRlRestart.setVisibility(View.GONE);
        }
    }

    /**
     * The scanner is created only on the first show and reused after that. initPathView runs
     * before showAtLocation, so loading starts as the window appears.
     */
    public void showPop(View parent, UserWork userWork) {
        if (singleMediaScanner == null) {
            singleMediaScanner = new SingleMediaScanner(mContext);
        }
        mUserWork = userWork;
        mHaveSaveVideo = false;
        initPathView();
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }


    /**
     * onRestart fires on restart confirmation, onDelete after the delete overlay hides, and
     * onShare and onSave on their buttons. Calls made while no listener is set are skipped.
     */
    public interface OnClickListener {
        void onRestart();

        void onShare();

        void onDelete();

        void onSave();
    }
}
