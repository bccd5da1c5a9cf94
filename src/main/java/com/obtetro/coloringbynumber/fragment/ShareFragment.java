/*
 * Shows a finished coloring template and offers ways to save, share or act on it. The steps to
 * reach an action run in this order. `initData` looks up the template record from the fragment
 * arguments, parses its SVG, and plays the reveal animation. The SVG comes from the local file, or
 * is first downloaded and written to that file, and parsing happens on an RxJava io thread. Save
 * and share taps store a `shareAction` code and call `saveVideoAndImage`, which needs storage
 * permission and writes a jpg and mp4 if they are missing before `handleShareAction` branches on
 * the stored code. Other taps cover the social comment and like row, story audio buttons,
 * wallpaper, restarting or deleting the user's work, and a reward ad that removes the watermark.
 * `initData` reads views and `fromUserWork` that `initView` sets, so `initView` must run first.
 */
package com.obtetro.coloringbynumber.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.android.material.snackbar.Snackbar;
import com.obtetro.coloringbynumber.KKMediation.AdsManagerOm;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.activity.BaseActivity;
import com.obtetro.coloringbynumber.adapter.SocialCommentAdapter;
import com.obtetro.coloringbynumber.adapter.SocialCommentViewHolder;
import com.obtetro.coloringbynumber.appInterface.IShareTemplateListener;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.jsonBean.BaseCommentBean;
import com.obtetro.coloringbynumber.jsonBean.CommentBean;
import com.obtetro.coloringbynumber.jsonBean.PostBody;
import com.obtetro.coloringbynumber.logIn.ServerSPF;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.svg.SvgEntity;
import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.FileSaveUtils;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.MMKVUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.ShareUtils;
import com.obtetro.coloringbynumber.tools.SingleMediaScanner;
import com.obtetro.coloringbynumber.tools.SocialConfigSPF;
import app.prefs.TikTokShareHelper;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.tools.XmlParserUtils;
import app.popup.LoadingDialogFragment;
import com.obtetro.coloringbynumber.view.SaveProgressPopupWindow;
import com.obtetro.coloringbynumber.view.SharePathView;
import com.permissionx.guolindev.PermissionX;
import com.priletec.ads.AdController;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhpan.bannerview.BannerViewPager;

import io.reactivex.Observer;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class ShareFragment extends BaseFragment implements View.OnClickListener {
  /**
   * Codes kept in `shareAction` between the tap that starts a save and `handleShareAction`, which
   * runs only after the files exist; their values have no meaning beyond being distinct.
   */
  private static final int SHARE_DOUYIN_SAVE = 3;
  private static final int SHARE_LOCAL_SAVE = 1;
  private static final int SHARE_LOCAL = 2;
  private TextView mBtnJoinComment;
  private LinearLayout mRlWallpaper;
  private RelativeLayout mRootView;
  private SharePathView mSharePathView;
  private RelativeLayout mRlPathView;
  /**
   * Template record found by id or, failing that, by name; it stays null when neither lookup
   * matches, which is why most click cases check it before acting.
   */
  private ImgInfo mImgInfo;
  private LottieAnimationView mLottieView;
  /**
   * After `initData` this holds either the record id as text or the record name, and it names the
   * SVG file, the saved jpg and the saved mp4.
   */
  private String templateName;
  /**
   * Raw SVG dimensions from the arguments, used only for aspect-ratio decisions in `initData` and
   * `initSharePathView`.
   */
  private int svgWidth;
  private int svgHeight;
  /**
   * Subscription of whichever SVG load ran; `onDestroyView` disposes it so a late parse result
   * does not reach released views.
   */
  private Disposable mLoadSvgDisposable;
  private ImageView mLightView;
  private IShareTemplateListener listener;
  private Snackbar permissionSnackBar;
  private SaveProgressPopupWindow saveProgressPopupWindow;
  private LoadingDialogFragment loadProgressDialogFg;
  /**
   * Bound to the looper of the thread that constructs the fragment; the video-export callbacks
   * post through it so progress and completion UI run on that thread.
   */
  private Handler handler = new Handler();
  private SingleMediaScanner singleMediaScanner;
  private PopupWindow mRemoveWaterMarkPopupWindow;
  private RelativeLayout mPopRestart;
  private RelativeLayout mPopDelete;
  /**
   * Read in `initView` from the arguments; true switches the screen to restart/delete mode for an
   * existing work.
   */
  private boolean fromUserWork = false;
  private ImageView mRemoveWater;
  private LinearLayout mRlClockIn;
  private int shareAction;
  private BannerViewPager<CommentBean, SocialCommentViewHolder> mCommentBanner;
  private ImageView mIvLike;
  /**
   * Local like state, mirrored into the template record so it survives reopening the screen.
   */
  private boolean isVoteLike;
  /**
   * Set only by a successful comment response with a detail url; until then the join tap records
   * events but opens nothing.
   */
  private String joinCommentUrl;
  private boolean isStory;
  /**
   * Time of the last accepted audio tap, shared by every audio button, so taps on different
   * buttons within 300 ms also count as repeats.
   */
  private long clickTime;

  @Override
  public void initData() {
    // Without arguments nothing is looked up and the screen stays unpopulated.
    if (getArguments() == null) {
      return;
    }
    isStory = getArguments().getBoolean("isStory", false);
    boolean isTheme = getArguments().getBoolean("isTheme", false);
    long templateId = getArguments().getLong("templateId", -1);
    templateName = getArguments().getString("templateName");
    svgWidth = getArguments().getInt("svgWidth");
    svgHeight = getArguments().getInt("svgHeight");
    // Looks up by id first; -1 is the default when no id was passed, and the name lookup covers a
    // null result.
    mImgInfo = GreenDaoUtils.queryTemplateById(templateId);

    if (mImgInfo == null && !TextUtils.isEmpty(templateName)) {
      mImgInfo = GreenDaoUtils.queryTemplate(templateName);
    }
    if (mImgInfo == null) {
      return;
    }

    // The file name used from here on depends on this user flag: the numeric id for one group, the
    // template name for the other.
    if (SPFUtils.getNewUser220()) {
      templateName = String.valueOf(mImgInfo.getId());
    } else {
      templateName = mImgInfo.getName();
    }
    initSharePathView();
    // Records whether the social row stays visible; later steps hide the rl_share_douyin button
    // only when it does.
    boolean isCommunityType = true;
    if (SocialConfigSPF.getUserCommunityType() == 1) {
      // In community type 1, theme and story templates show the social row only when MMKV allows
      // it; any other community type hides it outright.
      if ((isTheme || isStory) && !MMKVUtils.getSocialShowThemeAndStoryShareBtn()) {
        contentView.findViewById(R.id.ll_comment).setVisibility(View.GONE);
        contentView.findViewById(R.id.ll_like).setVisibility(View.GONE);
        mRlClockIn.setVisibility(View.GONE);
        isCommunityType = false;
      } else {
        mRlClockIn.setVisibility(View.VISIBLE);
        mRlClockIn.setOnClickListener(this);
        initComment();
        isVoteLike = mImgInfo.getIsSocialVoteLike();
        showLikeImage();
      }
    } else {
      contentView.findViewById(R.id.ll_comment).setVisibility(View.GONE);
      contentView.findViewById(R.id.ll_like).setVisibility(View.GONE);
      mRlClockIn.setVisibility(View.GONE);
      isCommunityType = false;
    }

    // Float division gives the aspect ratio. For example, 1080×1920 gives about 1.78, which offers
    // the wallpaper button, while 1080×1080 gives 1.0, which hides it. A zero width with a
    // positive height gives infinity and counts as tall.
    if (svgHeight / (float) svgWidth > 1.7f) {
      mRlWallpaper.setOnClickListener(this);
      mRlWallpaper.setVisibility(View.VISIBLE);
      if (isCommunityType) {
        contentView.findViewById(R.id.rl_share_douyin).setVisibility(View.GONE);
      }
    } else {
      mRlWallpaper.setVisibility(View.GONE);
    }

    // User-work mode with the social row visible also hides the rl_share_douyin button, whatever
    // the aspect ratio.
    if (fromUserWork && isCommunityType) {
      contentView.findViewById(R.id.rl_share_douyin).setVisibility(View.GONE);
    }
    // Audio buttons exist only for story templates; every other template hides the whole audio
    // row.
    if (isStory) {
      checkVoicesCount();
    } else {
      contentView.findViewById(R.id.story_voice_ll).setVisibility(View.GONE);
    }
  }

  private void initComment() {
    String socialUrl = ServerSPF.getSocialUrl();
    // Local servers are addressed without the "api/" prefix
    if (socialUrl != null && socialUrl.contains("192.168")) {
      socialUrl += "subject/get.subject.info";
    } else {
      socialUrl += "api/subject/get.subject.info";
    }
    CommentBean bean = new CommentBean();
    // Comments are keyed by the record name, not by `templateName`, which may hold the id instead.
    bean.module_id = mImgInfo.getName();
    bean.game_type = 2;
    bean.image_url = "http://cdn.example/resource/paintly/complete/" + bean.module_id + "_ok.jpg";
    Api.getApiService().getTemplateComment(socialUrl, bean).toObservable().subscribeOn(
        io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseCommentBean>() {
      @Override public void onSubscribe(Disposable b) {

      }

      @Override public void onNext(BaseCommentBean bean) {
        // Removes comments with empty text in place, so the banner never shows a blank entry among
        // real ones.
        if (bean.comments_info != null && bean.comments_info.size() > 0) {
          Iterator<CommentBean> iterator = bean.comments_info.iterator();
          while (iterator.hasNext()) {
            CommentBean commentBean = iterator.next();
            if (TextUtils.isEmpty(commentBean.text)) {
              iterator.remove();
            }
          }
        }
        // The banner is configured only once a response arrives, so it stays inert when the
        // request fails.
        mCommentBanner.setAutoPlay(true)
            .setScrollDuration(1200)
            .setIndicatorVisibility(View.GONE)
            .setLifecycleRegistry(getLifecycle())
            // vertical
            .setOrientation(1)
            .setAdapter(new SocialCommentAdapter());
        // With no usable comments, a single empty `CommentBean` is still passed so the banner has
        // one page to show.
        if (bean.comments_info != null && bean.comments_info.size() > 0) {
          mCommentBanner.create(bean.comments_info);
        } else {
          List<CommentBean> commentList = new ArrayList<>();
          commentList.add(new CommentBean());
          mCommentBanner.create(commentList);
        }
        if (bean.subject_info != null && !TextUtils.isEmpty(bean.subject_info.detail_url)) {
          joinCommentUrl = bean.subject_info.detail_url;
        }
      }

      // Failures are ignored, so the banner stays empty and `joinCommentUrl` stays null.
      @Override public void onError(Throwable e) {
      }

      @Override public void onComplete() {

      }
    });
  }

  private void initSharePathView() {
    // Template names starting with "t" are treated as textured, which changes the SVG file path
    // and how the view draws.
    boolean isTexture = mImgInfo.getName().startsWith("t");
    // Subscribers and store-review mode both switch the path view to subscription mode and hide
    // the watermark button from the start.
    if (SPFUtils.getIsVIPUser(mContext)) {
      mSharePathView.setUserSubscription(true);
      mRemoveWater.setVisibility(View.GONE);
    } else if (AdUtils.checkIsStoreReview(mContext)) {
      mSharePathView.setUserSubscription(true);
      mRemoveWater.setVisibility(View.GONE);
    }
    // Portrait artwork keeps a fixed view height and scales its width to match. For example, with
    // padding 16dp, height 370dp and an SVG of 1000×2000, the width is 16 + (354 / 2000) × 1000 =
    // 193dp. Other artwork gets a fixed 278dp square.
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlPathView.getLayoutParams();
    if (svgHeight > svgWidth) {
      params.topMargin = (int) getResources().getDimension(R.dimen.dp_26);
      float pathViewPadding = getResources().getDimension(R.dimen.dp_16);
      float mSharePathViewHeight = getResources().getDimension(R.dimen.dp_370);
      int pathWidth = (int) (pathViewPadding + (mSharePathViewHeight - pathViewPadding) / (float) svgHeight * svgWidth);
      mSharePathView.getLayoutParams().width = pathWidth;
      mSharePathView.getLayoutParams().height = (int) mSharePathViewHeight;
    } else {
      params.topMargin = (int) getResources().getDimension(R.dimen.dp_64);
      mSharePathView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.dp_278);
      mSharePathView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dp_278);
    }

    // Uses the local SVG when present; otherwise the file is downloaded, written and then parsed.
    if (Utils.existSvgFile(templateName, isTexture)) {
      mSharePathView.setIsColorTexture(isTexture, mContext, templateName);
      // Parsing runs on an io thread and only the finished entity is delivered on the main thread,
      // where the flower animation and the reveal start.
      Observable.just(templateName)
          .map(s -> {
            XmlParserUtils.sStartParseSvg = true;
            SvgEntity mSvgEntity = new SvgEntity();
            mSvgEntity.setTexture(isTexture);
            XmlParserUtils.parseSvg(mSvgEntity, templateName, true);
            return mSvgEntity;
          })
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<SvgEntity>() {

            @Override public void onSubscribe(Disposable d) {
              mLoadSvgDisposable = d;
            }

            @Override public void onNext(SvgEntity svgEntity) {
              if (mLottieView != null) {
                mLottieView.setAnimation("lottie_flower.json");
                mLottieView.playAnimation();
              }
              mSharePathView.setSvgEntity(svgEntity);
              mSharePathView.showShareAnimation();
              mSharePathView.invalidate();
            }

            // Deletes the local file that failed to parse, then shows an error toast and reports
            // the exception to the crash service.
            @Override public void onError(Throwable e) {
              File file = new File(Utils.getFileAbsolutePath(templateName, isTexture));
              if (file.exists()) {
                file.delete();
              }

              Utils.makeTextLong(R.string.pares_svg_err);
              CrashReport.postCatchedException(e);
            }

            @Override public void onComplete() {

            }
          });
    } else {
      // The loading dialog covers the download; it is dismissed on both success and error.
      showFindTemplateDialog();
      Api.getApiService()
          .downloadFileFromNet(mImgInfo.getContentUrl()).toObservable()
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .map(ResponseBody::byteStream)
          .map(inputStream -> {
            XmlParserUtils.sStartParseSvg = true;
            FileSaveUtils.writePathFile(templateName, inputStream, isTexture);
            SvgEntity tempSvgEntity = new SvgEntity();
            tempSvgEntity.setTexture(isTexture);
            XmlParserUtils.parseSvg(tempSvgEntity, templateName, true);
            return tempSvgEntity;
          })
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<SvgEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
              mLoadSvgDisposable = d;
            }

            @Override
            public void onNext(SvgEntity svgEntity) {
              // Texture mode is set only once the file exists, unlike the local branch, which sets
              // it before parsing starts.
              mSharePathView.setIsColorTexture(isTexture, mContext, templateName);
              if (mLottieView != null) {
                mLottieView.setAnimation("lottie_flower.json");
                mLottieView.playAnimation();
              }
              mSharePathView.setSvgEntity(svgEntity);
              mSharePathView.showShareAnimation();
              mSharePathView.invalidate();
              hideFindTemplateDialog();
            }

            // Unlike the local branch, an error here leaves any written file in place.
            @Override
            public void onError(Throwable e) {
              hideFindTemplateDialog();
              LogUtils.log(e.getMessage());
              Utils.makeTextLong(R.string.pares_svg_err);
              CrashReport.postCatchedException(e);
            }

            @Override
            public void onComplete() {
            }
          });
    }
  }

  @Override
  public void initView() {
    mBtnJoinComment = contentView.findViewById(R.id.join_comment);
    mRlWallpaper = contentView.findViewById(R.id.rl_set_wallpaper);
    mRemoveWater = contentView.findViewById(R.id.iv_watermark);
    mRootView = contentView.findViewById(R.id.rl_view);
    mRlClockIn = contentView.findViewById(R.id.rl_social);
    mRlPathView = contentView.findViewById(R.id.rl_path);
    mLottieView = contentView.findViewById(R.id.lottie_flower);
    mSharePathView = contentView.findViewById(R.id.share_path_view);
    mCommentBanner = contentView.findViewById(R.id.banner_comment);
    mLightView = contentView.findViewById(R.id.iv_light);
    mIvLike = contentView.findViewById(R.id.iv_like);
    contentView.findViewById(R.id.iv_play).setOnClickListener(this);
    // Spins the light image once every 5.5 s around its center, forever; `onDestroyView` clears
    // it.
    RotateAnimation animation =
        new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    animation.setInterpolator(new LinearInterpolator());
    animation.setDuration(5500);
    animation.setRepeatCount(Animation.INFINITE);
    animation.setStartOffset(1);
    mLightView.setAnimation(animation);
    TextView mShareNextTv = contentView.findViewById(R.id.share_next_tv);
    // `fromUserWork` is read here rather than in `initData` because `initData` already relies on
    // it.
    if (getArguments() != null) {
      fromUserWork = getArguments().getBoolean("fromUserWork");
    }
    // User-work mode shows restart and delete entries, each confirmed through an overlay, and
    // hides the local-share entry. The next button gets a different label, and `onClick` maps it
    // to a local share.
    if (fromUserWork) {
      mPopRestart = contentView.findViewById(R.id.pop_restart);
      mPopDelete = contentView.findViewById(R.id.pop_delete);
      LinearLayout rlRestart = contentView.findViewById(R.id.rl_restart);
      rlRestart.setVisibility(View.VISIBLE);
      rlRestart.setOnClickListener(this);
      LinearLayout rlDelete = contentView.findViewById(R.id.rl_delete);
      rlDelete.setVisibility(View.VISIBLE);
      rlDelete.setOnClickListener(this);
      contentView.findViewById(R.id.rl_share_local).setVisibility(View.GONE);
      mShareNextTv.setText("\u5206\u4eab");
      // The cancel buttons only hide their overlays; the ok buttons route to `onClick`.
      contentView.findViewById(R.id.tv_uw_restart_cancel).setOnClickListener(v -> mPopRestart.setVisibility(View.GONE));
      contentView.findViewById(R.id.delete_cancel_tv).setOnClickListener(v -> mPopDelete.setVisibility(View.GONE));
      contentView.findViewById(R.id.tv_uw_restart_ok).setOnClickListener(this);
      contentView.findViewById(R.id.delete_ok_tv).setOnClickListener(this);
    } else {
      contentView.findViewById(R.id.rl_restart).setVisibility(View.GONE);
      contentView.findViewById(R.id.rl_delete).setVisibility(View.GONE);
      contentView.findViewById(R.id.rl_share_local).setOnClickListener(this);
      mShareNextTv.setText("\u7ee7\u7eed");
    }
    contentView.findViewById(R.id.share_cancel_iv).setOnClickListener(this);
    contentView.findViewById(R.id.rl_save).setOnClickListener(this);
    contentView.findViewById(R.id.ll_like).setOnClickListener(this);
    mBtnJoinComment.setOnClickListener(this);
    contentView.findViewById(R.id.iv_watermark).setOnClickListener(this);
    contentView.findViewById(R.id.rl_share_douyin).setOnClickListener(this);
    mShareNextTv.setOnClickListener(this);
  }

  @Override
  public int getLayoutResID() {
    return R.layout.fragment_share;
  }

  @Override
  public boolean needLazyInit() {
    return false;
  }

  @Override
  public void scrollToTop() {
  }

  /**
   * The result is the real display height minus the app-usable height, which is the space taken by
   * system bars. For example, 2340 − 2220 = 120 px. If the reflection call fails, the raw height
   * is 0 and the result is negative.
   */
  public static int getBottomStatusHeight(Context context) {
    return getRawScreenHeight(context) - getScreenHeight(context);
  }

  public static int getRawScreenHeight(Context context) {
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    int height = 0;
    try {
      // `getRealMetrics` is called through reflection; any failure is printed and the height stays
      // 0.
      Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class)
          .invoke(display, metrics);
      height = metrics.heightPixels;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return height;
  }

  public static int getScreenHeight(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metrics);
    return metrics.heightPixels;
  }

  private void hideFindTemplateDialog() {
    if (loadProgressDialogFg != null) {
      loadProgressDialogFg.dismiss();
    }
  }

  /**
   * Packs every value that `initData`, `initView` and `onCreateAnimation` read back under these
   * keys.
   */
  public static ShareFragment newInstance(
      long templateId,
      String templateName,
      int svg_width,
      int svg_height,
      boolean isTheme,
      boolean isStory,
      boolean fromUserWork) {
    Bundle args = new Bundle();
    args.putLong("templateId", templateId);
    args.putString("templateName", templateName);
    args.putInt("svgWidth", svg_width);
    args.putInt("svgHeight", svg_height);
    args.putBoolean("isTheme", isTheme);
    args.putBoolean("isStory", isStory);
    args.putBoolean("fromUserWork", fromUserWork);
    ShareFragment fragment = new ShareFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private void saveVideoAndImage() {
    // Needs write-storage permission; a denial shows the settings snackbar and nothing is saved.
    PermissionX.init(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).request((allGranted, grantedList, deniedList) -> {
      if (allGranted) {
        // The jpg is written only if no file with this name exists yet, so an existing image is
        // reused as it is.
        File jpg = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/", templateName + ".jpg");
        if (!jpg.exists()) {
          saveShareImg();
        }
        File videoFile =
            new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/",
                templateName + ".mp4");
        // An existing mp4 with this name skips encoding and goes straight to the share action.
        if (videoFile.exists()) {
          handleShareAction();
        } else {
          showSaveVideoProgressPop();
          // Encoding shows a progress popup. Progress, error and success callbacks are posted to
          // the handler before touching UI.
          FileSaveUtils.initVideoSavePath();
          if (mSharePathView != null) {
            mSharePathView.setVideoFileName(templateName);
            mSharePathView.image2Video(new SharePathView.IVideoListener() {
              @Override
              public void onProgressChange(int progressRate) {
                LogUtils.log("progressRate=" + progressRate);
                if (handler != null) {
                  // Shows the reported rate plus one, so a report of 99 displays 100.
                  handler.post(() -> setSaveProgress(progressRate + 1));
                }
              }

              @Override
              public void onError() {
                if (handler != null) {
                  handler.post(() -> hideSaveVideoProgressPop());
                }
              }

              @Override
              public void onSuccess() {
                if (handler == null) {
                  return;
                }
                handler.post(() -> {
                  File jpgFile = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/",
                      templateName + ".jpg");
                  File videoFile =
                      new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/",
                          templateName + ".mp4");
                  // `showSaveVideoProgressPop` has already created `singleMediaScanner` on this
                  // path, so both new files can be scanned before the popup closes and the share
                  // action runs.
                  scanFile(jpgFile.getAbsolutePath(), videoFile.getAbsolutePath());
                  hideSaveVideoProgressPop();
                  handleShareAction();
                });
              }
            });
          }
        }
      } else {
        showPermissionSnackBar();
      }
    });
  }

  /**
   * Scans nothing when the path count is odd. For example, two paths (jpg and mp4) are scanned,
   * while a single path is not. It relies on `singleMediaScanner` being created first.
   */
  final void scanFile(String... filePath) {
    if (Utils.getApp() == null || filePath == null || filePath.length % 2 != 0) {
      return;
    }
    for (String s : filePath) {
      singleMediaScanner.scanFile(s, null);
    }
  }

  final void hideSaveVideoProgressPop() {
    if (saveProgressPopupWindow != null) {
      saveProgressPopupWindow.dismiss();
    }
  }

  final void setSaveProgress(int progress) {
    if (saveProgressPopupWindow != null) {
      saveProgressPopupWindow.setProgress(progress);
    }
  }

  private void showSaveVideoProgressPop() {
    // The scanner is created lazily here because `scanFile` uses it after encoding.
    if (singleMediaScanner == null) {
      singleMediaScanner = new SingleMediaScanner(mContext);
    }
    // A new popup is created for every export and anchored at the top-left of the root view.
    saveProgressPopupWindow = new SaveProgressPopupWindow(mContext);
    saveProgressPopupWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, 0, 0);
  }

  private void showFindTemplateDialog() {
    loadProgressDialogFg = LoadingDialogFragment.newInstance();
    loadProgressDialogFg.show(getChildFragmentManager(), "loadProgressDialog");
  }

  private String getSpecifiedAudioUrl(ImgInfo imgInfo, int position) {
    // Story templates take the url from `Utils` by position; otherwise position 0 maps to `audio1`
    // and any other position to `audio2`.
    if (isStory) {
      return Utils.getAudioUrl(imgInfo, position);
    }
    if (position == 0) {
      return imgInfo.getAudio1();
    }
    return imgInfo.getAudio2();
  }

  private void checkVoicesCount() {
    ViewGroup story_voice_ll = contentView.findViewById(R.id.story_voice_ll);
    // Visible buttons are the smaller of the url count and the row's child count. For example,
    // four urls and three frames show three buttons, and children beyond the url count keep their
    // layout visibility. Each frame's second child must be the `ImageView`.
    if (checkIsAudioPic(mImgInfo)) {
      // The array only sets how many buttons appear; each button's url comes from
      // `getSpecifiedAudioUrl` by position.
      final String[] audioUrl = getPreLoadAudioUrl(mImgInfo);

      final int imageCount = audioUrl.length;
      int viewCount = story_voice_ll.getChildCount();
      for (int i = 0; i < imageCount; i++) {
        int realPosition = i;
        if (realPosition < viewCount) {
          FrameLayout frameLayout = (FrameLayout) story_voice_ll.getChildAt(i);
          frameLayout.setVisibility(View.VISIBLE);
          bindViewClick((ImageView) frameLayout.getChildAt(1), frameLayout, realPosition);
        }
      }
      story_voice_ll.setVisibility(View.VISIBLE);
    } else {
      story_voice_ll.setVisibility(View.GONE);
    }
  }

  private boolean checkIsAudioPic(ImgInfo imgInfo) {
    String audio1 = imgInfo.getAudio1();
    String audio2 = imgInfo.getAudio2();
    String audios = imgInfo.getAudios();
    // True when any of the three audio fields is non-empty.
    return !TextUtils.isEmpty(audio1) || !TextUtils.isEmpty(audio2) || !TextUtils.isEmpty(audios);
  }

  /**
   * Lists urls in order: `audio1`, `audio2`, then each comma-separated `audios` entry prefixed by
   * the audio domain. For example, "x.mp3,y.mp3" with domain "d/" adds "d/x.mp3" and "d/y.mp3".
   * The `audios` entries are skipped when the domain is empty.
   */
  private String[] getPreLoadAudioUrl(ImgInfo imgInfo) {
    List<String> list = new LinkedList<>();
    String audio1 = imgInfo.getAudio1();
    String audio2 = imgInfo.getAudio2();
    String audios = imgInfo.getAudios();
    if (!TextUtils.isEmpty(audio1)) {
      list.add(audio1);
    }
    if (!TextUtils.isEmpty(audio2)) {
      list.add(audio2);
    }
    if (!TextUtils.isEmpty(audios)) {
      String audioDomain = imgInfo.getAudioDomain();
      if (!TextUtils.isEmpty(audioDomain)) {
        if (audios.contains(",")) {
          String[] split = audios.split(",");
          for (String s : split) {
            list.add(audioDomain + s);
          }
        } else {
          list.add(audioDomain + audios);
        }
      }
    }

    return list.toArray(new String[0]);
  }

  private void bindViewClick(ImageView imageView, View widget, int position) {
    assembleAudioLottie("share", imageView, getSpecifiedAudioUrl(mImgInfo, position), widget, position);
  }

  /**
   * Chains three Lottie assets under the given folder. A tap plays `voice_in` once, its end swaps
   * in a looping `voice_play` and starts the audio, and audio completion plays `voice_out` before
   * resetting to frame 0 of `voice_in`. The listener is attached once, so each tap repeats the
   * chain. The host must be a `BaseActivity`.
   */
  private void assembleAudioLottie(final String lottieParentDir, final ImageView imageView, final String audioUrl, final View clickView, final int position) {
    final LottieDrawable lottieDrawable = new LottieDrawable();
    LottieCompositionFactory.fromAsset(mContext, lottieParentDir + "/voice_in.json").addListener(voiceInComposition -> {
      lottieDrawable.setComposition(voiceInComposition);
      lottieDrawable.setRepeatCount(0);
      imageView.setImageDrawable(lottieDrawable);
      lottieDrawable.addAnimatorListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          LottieCompositionFactory.fromAsset(mContext, lottieParentDir + "/voice_play.json").addListener(voicePlayComposition -> {
            LottieDrawable lottieDrawablePlay = new LottieDrawable();
            lottieDrawablePlay.setComposition(voicePlayComposition);
            lottieDrawablePlay.setRepeatCount(LottieDrawable.INFINITE);
            imageView.setImageDrawable(lottieDrawablePlay);
            lottieDrawablePlay.start();
            final LottieDrawable lottieDrawableOut = new LottieDrawable();
            lottieDrawableOut.removeAllAnimatorListeners();

            // Without a sound player the `voice_play` loop keeps running and no audio starts.
            if (((BaseActivity) mContext).soundPlayer == null) {
              return;
            }
            ((BaseActivity) mContext).soundPlayer.play(audioUrl, mp -> LottieCompositionFactory.fromAsset(mContext, lottieParentDir + "/voice_out.json").addListener(voiceOutComposition -> {
              lottieDrawableOut.setComposition(voiceOutComposition);
              lottieDrawableOut.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                  lottieDrawable.setFrame(0);
                  imageView.setImageDrawable(lottieDrawable);
                }
              });
              imageView.setImageDrawable(lottieDrawableOut);
              lottieDrawableOut.start();
            }));
          });
        }
      });
    });

    // Ignores taps within 300 ms of the last accepted one and taps while the player is still
    // preparing; otherwise it records an audio event and starts the `voice_in` animation.
    clickView.setOnClickListener(v -> {
      if (System.currentTimeMillis() - clickTime <= 300) {
        return;
      }
      clickTime = System.currentTimeMillis();
      if (((BaseActivity) mContext).soundPlayer.isPreparing()) {
        return;
      }
      EventUtils.recordAudioEvent(mContext, mImgInfo, position, "finish");
      lottieDrawable.start();
    });
  }

  private void saveShareImg() {
    if (mSharePathView != null) {
      // The bitmap is recycled right after saving, so it is not usable afterwards; a null bitmap
      // saves nothing.
      Bitmap bitmap = mSharePathView.getTemplateBitmap();
      if (bitmap != null) {
        ShareUtils.saveImageToGallery(bitmap, templateName);
      }
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
      }
    }
  }

  private void showPermissionSnackBar() {
    // The snackbar is built once and reused, and it is not shown again while still visible.
    if (permissionSnackBar != null && permissionSnackBar.isShown()) {
      return;
    }
    Activity activity = getActivity();
    if (activity != null) {
      if (permissionSnackBar == null) {
        permissionSnackBar =
            Snackbar.make(mRootView, "\u70b9\u51fb\u524d\u5f80\u8bbe\u7f6e", Snackbar.LENGTH_LONG).setAction("\u8bbe\u7f6e", view -> startSettingPage(activity));
      }
      permissionSnackBar.show();
    }
  }

  private void startSettingPage(Activity activity) {
    // Opens this app's details page in system settings; if starting it throws, it falls back to
    // the general settings screen.
    try {
      Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
      activity.startActivity(intent);
    } catch (Exception e) {
      Intent intent = new Intent("android.settings.SETTINGS");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
    }
  }

  @Override
  public void onClick(View v) {
    if (mContext == null) {
      return;
    }
    // Java matches a case by value, so the `default` placed mid-switch runs only for ids that no
    // case lists.
    switch (v.getId()) {
      // Restart deletes the work record and its progress file and resets the template's paint
      // state. It posts events 1000 and 1002, reopens painting from scratch and closes this
      // screen. It differs from delete only in setting `isSubscriptionUsed` to 1 and the enter
      // location.
      case R.id.tv_uw_restart_ok: {
        if (Utils.isFastDoubleClick()) {
          return;
        }
        UserWork uw = GreenDaoUtils.queryProductByImgInfo(mImgInfo);
        if (uw == null) {
          Utils.makeText("\u8c8c\u4f3c"
              + "\u51fa\u73b0"
              + "\u4e86"
              + "\u95ee\u9898"
              + ".");
          return;
        }
        GreenDaoUtils.deleteUserWork(uw);
        // The progress file lives in app-private storage, named after the work's SVG name with
        // "paint" appended.
        File f = new File(Utils.getApp().getFilesDir().getAbsolutePath() + "/" + Utils.getSvgName(uw) + "paint");
        f.delete();
        if (mImgInfo != null) {
          mImgInfo.setIsSubscriptionUsed(1);
          mImgInfo.setPaintProgress(0f);
          mImgInfo.setIsPainted(0);
          mImgInfo.setToolGiftCount(-1);
          mImgInfo.setEnterLocation("my");
          GreenDaoUtils.updateTemplate(mImgInfo);
        }

        // Two `MessageEvent` codes go to EventBus subscribers; both restart and delete post the
        // same pair.
        EventBus.getDefault().post(new MessageEvent<>(1000));
        EventBus.getDefault().post(new MessageEvent<>(1002));

        Utils.startPathActivityFromProduct(mContext, uw, false, "normal");
        if (listener != null) {
          listener.onShareClose();
        }
        break;
      }
      // Delete resets the template like restart does, but with `isSubscriptionUsed` 0. It only
      // closes the screen afterwards.
      case R.id.delete_ok_tv: {
        if (Utils.isFastDoubleClick()) {
          return;
        }
        UserWork uw = GreenDaoUtils.queryProductByImgInfo(mImgInfo);
        if (uw == null) {
          Utils.makeText("\u8c8c\u4f3c"
              + "\u51fa\u73b0"
              + "\u4e86"
              + "\u95ee\u9898"
              + ".");
          return;
        }
        GreenDaoUtils.deleteUserWork(uw);
        File f = new File(Utils.getApp().getFilesDir().getAbsolutePath() + "/" + Utils.getSvgName(uw) + "paint");
        f.delete();
        if (mImgInfo != null) {
          mImgInfo.setIsSubscriptionUsed(0);
          mImgInfo.setPaintProgress(0f);
          mImgInfo.setIsPainted(0);
          mImgInfo.setToolGiftCount(-1);
          GreenDaoUtils.updateTemplate(mImgInfo);
        }
        EventBus.getDefault().post(new MessageEvent<>(1000));
        EventBus.getDefault().post(new MessageEvent<>(1002));
        if (listener != null) {
          listener.onShareClose();
        }
        break;
      }
      default:
        break;
      case R.id.rl_set_wallpaper:
        // The wallpaper is set inside the map step. The toast appears only after it returns, and
        // errors, including a missing bitmap, show a failure message. From API 24 only the home
        // screen wallpaper is set.
        Observable.just("").map(o -> {
          WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
          if (mSharePathView != null) {
            if (mSharePathView.getTextureBgBitmap() != null) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                wallpaperManager.setBitmap(mSharePathView.getTextureBgBitmap(), null, true, WallpaperManager.FLAG_SYSTEM);
              } else {
                wallpaperManager.setBitmap(mSharePathView.getTextureBgBitmap());
              }
            }
          }
          if (mSharePathView == null || mSharePathView.getTextureBgBitmap() == null) {
            throw new IllegalStateException("texture bitmap unavailable");
          }
          return o;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
          @Override public void onSubscribe(Disposable d) {

          }

          @Override public void onNext(String o) {
            if (mImgInfo != null) {
              EventUtils.recordThinkDataEvent(mContext, "SetWallpaper", EventUtils.assembleTemplateProperty(mImgInfo));
            }
            Toast.makeText(mContext, "\u8bbe\u7f6e\u6210\u529f", Toast.LENGTH_SHORT).show();
          }

          @Override public void onError(Throwable e) {
            Toast.makeText(mContext, "\u8bbe\u7f6e\u5931\u8d25", Toast.LENGTH_SHORT).show();
          }

          @Override public void onComplete() {

          }
        });
        break;
      case R.id.join_comment: {
        if (mImgInfo == null || mContext == null) {
          break;
        }
        // Discussion and social tap events are recorded even when no join url has arrived yet.
        EventUtils.recordThinkDataEvent(mContext, "tap_social_discuss", "pic_id", mImgInfo.getName());
        EventUtils.recordThinkDataUserProperty(mContext, "social_discuss_num", MMKVUtils.eventSocialDiscussNum());
        EventUtils.recordThinkDataEvent(mContext, "tap_social", EventUtils.assembleTemplateProperty(mImgInfo));
        if (listener != null && !TextUtils.isEmpty(joinCommentUrl)) {
          listener.onShareJoinComment(joinCommentUrl);
        }
        break;
      }
      case R.id.ll_like:
        if (mImgInfo == null) {
          return;
        }
        // `vote` reads `isVoteLike` before the toggle, so the request carries the state as it was
        // before this tap. The local state flips, is saved and is redrawn without waiting for the
        // server.
        vote();
        isVoteLike = !isVoteLike;
        mImgInfo.setIsSocialVoteLike(isVoteLike);
        GreenDaoUtils.updateTemplate(mImgInfo);
        showLikeImage();
        break;
      case R.id.rl_social:
        if (mImgInfo == null) {
          return;
        }
        EventUtils.recordThinkDataEvent(mContext, "tap_social", EventUtils.assembleTemplateProperty(mImgInfo));
        if (listener != null) {
          listener.onShareClockIn(mImgInfo.getName());
        }
        break;
      case R.id.iv_watermark:
        if (mImgInfo != null) {
          showWaterMarkRewardWindow();
        }
        break;
      case R.id.iv_play:
        if (mSharePathView != null && mImgInfo != null) {
          mSharePathView.showShareAnimation();
        }
        break;
      // Save and both share entries run the same export path and differ only in the stored
      // `shareAction` code.
      case R.id.rl_save:
        if (mImgInfo != null) {
          shareAction = SHARE_LOCAL_SAVE;
          saveVideoAndImage();
        }
        break;
      case R.id.remove_water_mark_rl:
        showRemoveWaterAd();
        break;
      case R.id.remove_water_mark_dismiss_iv:
        hideWaterMarkRewardWindow();
        break;
      case R.id.rl_share_douyin:
        if (mImgInfo != null) {
          shareAction = SHARE_DOUYIN_SAVE;
          saveVideoAndImage();
        }
        break;
      case R.id.rl_share_local:
        if (mImgInfo != null) {
          shareAction = SHARE_LOCAL;
          saveVideoAndImage();
        }
        break;
      case R.id.share_cancel_iv:
        if (listener != null) {
          listener.onShareClose();
        }
        break;
      case R.id.share_next_tv:
        // In user-work mode the next button shares locally; otherwise it hands navigation to the
        // listener.
        if (fromUserWork && mImgInfo != null) {
          shareAction = SHARE_LOCAL;
          saveVideoAndImage();
        } else {
          if (listener != null) {
            listener.onShareNext();
          }
        }
        break;
      case R.id.rl_restart:
        if (mPopRestart != null && mImgInfo != null) {
          mPopRestart.setVisibility(View.VISIBLE);
        }
        break;
      case R.id.rl_delete:
        if (mPopDelete != null && mImgInfo != null) {
          mPopDelete.setVisibility(View.VISIBLE);
        }
        break;
    }
  }

  private void vote() {
    // Builds the url with the same local-address rule as `initComment`.
    String socialUrl = ServerSPF.getSocialUrl();
    if (socialUrl != null && socialUrl.contains("192.168")) {
      socialUrl += "subject/paintly.upvote.add";
    } else {
      socialUrl += "api/subject/paintly.upvote.add";
    }
    PostBody body = new PostBody();
    body.module_id = mImgInfo.getName();
    body.game_type = 2;
    body.device_id = Utils.getDeviceIdString(mContext);
    // Type 1 is sent when the image was liked before the tap and type 2 when it was not; every
    // response and error is ignored.
    body.type = isVoteLike ? 1 : 2;
    Api.getApiService().templateSocialVote(socialUrl, body).toObservable().subscribeOn(
        io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseCommentBean>() {
      @Override public void onSubscribe(Disposable b) {

      }

      @Override public void onNext(BaseCommentBean baseCommentBean) {

      }

      @Override public void onError(Throwable e) {

      }

      @Override public void onComplete() {

      }
    });
  }

  private void showLikeImage() {
    if (isVoteLike) {
      mIvLike.setImageResource(R.drawable.icon_share_like_vote);
    } else {
      mIvLike.setImageResource(R.drawable.icon_share_like);
    }
  }

  /**
   * Runs once the jpg and mp4 are in place. A local save just confirms, a local share hands the
   * mp4 to the system share sheet, and the rl_share_douyin case uses the share helper only when
   * that app's package is installed. A missing mp4 shares nothing and shows no message.
   */
  final void handleShareAction() {
    if (mContext == null) {
      return;
    }

    switch (shareAction) {
      case SHARE_LOCAL_SAVE: {
        Utils.makeText(R.string.saved);
        break;
      }
      case SHARE_LOCAL: {
        if (mImgInfo != null) {
          EventUtils.recordThinkDataEvent(getActivity(), "tap_share", EventUtils.assembleTemplateProperty(mImgInfo));
        }
        File videoFile =
            new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/",
                templateName + ".mp4");
        if (videoFile.exists()) {
          String file = videoFile.getAbsolutePath();
          ShareUtils.shareWithLocal(mContext, "", "", file);
        }
        break;
      }
      case SHARE_DOUYIN_SAVE: {
        if (mImgInfo != null) {
          EventUtils.recordThinkDataEvent(mContext, "tap_share", EventUtils.assembleTemplateProperty(mImgInfo));
        }
        if (Utils.checkAppInstalled(Utils.getApp(), "com.ss.android.ugc.aweme")) {
          File videoFile =
              new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/",
                  templateName + ".mp4");
          if (videoFile.exists()) {
            String file = videoFile.getAbsolutePath();
            TikTokShareHelper.share(mContext, file, "video", null);
          }
        } else {
          Utils.makeText("\u8bf7\u5b89\u88c5\u6296\u97f3");
        }
        break;
      }
    }
  }

  @Nullable
  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // Only user-work mode overrides transitions: enter slides up from one own-height below, exit
    // slides down by one own-height, each over 300 ms.
    boolean fromUserWork = getArguments() != null && getArguments().getBoolean("fromUserWork");
    if (fromUserWork) {
      TranslateAnimation translateAnimation;

      if (enter) {
        translateAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
            Animation.RELATIVE_TO_SELF, 0f);
      } else {
        translateAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f);
      }
      translateAnimation.setDuration(300);
      return translateAnimation;
    }
    return super.onCreateAnimation(transit, enter, nextAnim);
  }

  @Override
  public void onDestroyView() {
    LogUtils.Loge("LY===", "destroyShareFragmentView");
    // Teardown order: stop the light animation, dispose any pending SVG load so it cannot touch
    // the view, release the path view, then let the base class destroy the view.
    if (mLightView != null) {
      mLightView.removeCallbacks(null);
      mLightView.clearAnimation();
    }
    if (mLoadSvgDisposable != null) {
      mLoadSvgDisposable.dispose();
    }
    SharePathView pathViewTemp = mSharePathView;
    if (pathViewTemp != null) {
      pathViewTemp.release();
    }
    super.onDestroyView();
  }

  public void showWaterMarkRewardWindow() {
    if (mImgInfo != null) {
      EventUtils.recordThinkDataEvent(mContext, "tap_watermark", EventUtils.assembleTemplateProperty(mImgInfo));
    }
    // The popup is inflated once and reused. It is full screen, with clipping off so it can cover
    // the system bar area.
    if (mRemoveWaterMarkPopupWindow == null) {
      View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_remove_water_mark, null);
      mRemoveWaterMarkPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      view.findViewById(R.id.remove_water_mark_dismiss_iv).setOnClickListener(this);
      mRemoveWaterMarkPopupWindow.setAnimationStyle(R.style.anim_popupWindow);
      mRemoveWaterMarkPopupWindow.setClippingEnabled(false);
      view.findViewById(R.id.remove_water_mark_rl).setOnClickListener(this);
      view.findViewById(R.id.remove_water_mark_dismiss_iv).setOnClickListener(this);
    }
    mRemoveWaterMarkPopupWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, 0, 0);
  }

  public void hideWaterMarkRewardWindow() {
    if (mRemoveWaterMarkPopupWindow != null) {
      mRemoveWaterMarkPopupWindow.dismiss();
    }
  }

  private void showRemoveWaterAd() {
    if (mContext == null) {
      return;
    }
    EventUtils.trackRewardTrigger(mContext, "watermark");
    Utils.sendAdjustEvent("60n4bm");
    // The ad is shown only when a reward video is loaded; otherwise a toast explains instead and
    // the popup stays open.
    if (AdsManagerOm.isHasRewardVideo((AppCompatActivity) mContext)) {
      hideWaterMarkRewardWindow();
      AdController.instance().showRewardVideo((AppCompatActivity) mContext, new AdController.VideoAdListener() {
        @Override
        public void omComplete() {
          // On completion the watermark is removed, impression and callback events are tracked,
          // and the bean's `reward_watched` count is incremented and reported.
          if (mContext != null) {
            removeWater();
            EventUtils.trackRewardImpression(mContext, "watermark");
            EventUtils.trackRewardCallBack(mContext, "watermark");
            UserPropertyBean userPropertyBean = GreenDaoUtils.queryUserPropertyBean();
            userPropertyBean.setReward_watched(userPropertyBean.getReward_watched()
                + 1);
            EventUtils.recordThinkDataUserProperty(mContext, "reward_watched", userPropertyBean.getReward_watched());
          }
        }

        @Override
        public void onClose() {
          // Closing the ad also calls `removeWater` and tracks an impression.
          removeWater();
          EventUtils.trackRewardImpression(mContext, "watermark");
        }

        @Override
        public void onOpen() {
          EventUtils.trackRewardPlay(mContext);
        }
      });
    } else {
      Utils.makeText(PaintByNumberApplication.getInstance().getString(R.string.light_text));
    }
  }

  /**
   * Applies the same state subscribers get at start: the watermark button is hidden and the path
   * view is put into subscription mode.
   */
  private void removeWater() {
    if (mRemoveWater != null) {
      mRemoveWater.setVisibility(View.GONE);
    }
    if (mSharePathView != null) {
      mSharePathView.setUserSubscription(true);
    }
  }

  /**
   * Close, next, join-comment and clock-in taps go through this listener; while it is null those
   * taps do nothing.
   */
  public void setShareListener(IShareTemplateListener listener) {
    this.listener = listener;
  }
}
