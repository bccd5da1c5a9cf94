/*
 * Drives the painting screen for one picture, from loading to leaving. initData reads the ImgInfo
 * record on an io thread. checkEditorFlow then decides whether an interstitial or the theme intro
 * comes first. loadSvgFromInfo parses the cached or downloaded SVG, and onSvgLoaded builds
 * colorList, the per-colour counts and totalPaintCount before onEnterEditor starts the autosave
 * and reward-tip timers. Paint callbacks (onColorFilled, onPathStateChanged and the adapter's
 * onProgress) recount painted paths and call finishPicture once paintedCount reaches
 * totalPaintCount, which then opens the share fragment through handler messages. Rewards take two
 * steps: a caller sets rewardCategory and asks for a rewarded video, and onRewardEarned later pays
 * by that category and resets it to NONE, while leaving goes through prepareExit, which saves on a
 * background thread before exitEditor navigates.
 */
package com.obtetro.coloringbynumber.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.RenderMode;
import com.bumptech.glide.Glide;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.adapter.AdapterSelectPaintColor;
import com.obtetro.coloringbynumber.appEnum.EditEvent;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.database.SocialEventBean;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.skin.SkinImageView;
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.VipUtils;
import com.obtetro.coloringbynumber.view.AutoChangeSourceImageView;
import com.obtetro.coloringbynumber.view.BaseColorListView;
import com.obtetro.coloringbynumber.view.CircleProgressView;
import com.obtetro.coloringbynumber.view.FloatingScaleView;
import com.obtetro.coloringbynumber.view.ImageViewToolBrush;
import com.obtetro.coloringbynumber.view.PathViewPro;
import com.obtetro.coloringbynumber.view.ToolGuidePopWindow;
import com.tencent.bugly.crashreport.CrashReport;

import ads.AdListener;
import ads.AdManager;
import api.ApiClient;
import app.fragment.ShareFragment;
import app.pay2.AdCallback;
import app.prefs.ActivationUtils;
import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.ChannelUtils;
import app.prefs.CountPrefs;
import app.prefs.GameConfigSpf;
import app.prefs.ImageFileUtil;
import app.prefs.LogUtils;
import app.prefs.MediaScanner;
import app.prefs.ReminderPrefs;
import app.prefs.ShareFiles;
import app.prefs.ShareIntents;
import app.prefs.SocialPrefs;
import app.prefs.SvgParser;
import app.prefs.TikTokShareHelper;
import app.prefs.UrlUtils;
import app.startup.TemplateLayout;
import callback.ColorAnimCallback;
import callback.DialogHelper;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import listener.ActionListener;
import listener.ShareListener;
import me.grantland.widget.AutofitTextView;
import org.greenrobot.eventbus.EventBus;
import popup.ToolGiftPopup;
import social.SocialEventHelper;
import svg.SvgDocument;
import svg.SvgPath;
import touch.PathTouchListener;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Painting screen for one picture. It loads the SVG for imgInfo, shows the colour list and tools,
 * keeps the per-colour counts and progress (saved on a timer), hands out hint and brush rewards,
 * logs editor events, shares the picture or the exported video, and receives ad, purchase and
 * action callbacks.
 */
public class NewToolPathActivity extends BaseActivity implements View.OnClickListener, AdListener, ActionListener, AdCallback, PathTouchListener {
    private static final int GIFT_LEVEL_LOW = 1;
    private static final int DEFAULT_BRUSH_SIZE = 3;
    private TextView findToolCountText;
    /**
     * Gift countdown shown in giftTimeDownText. startCountdown replaces it, and it is cancelled
     * when the idle gift is tapped, on exit and in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Subscription of the running SVG load, stored through setLoadDisposable from the onSubscribe
     * of either load path.
     */
    private Disposable loadTask;
    private TextView counterText;
    /**
     * Brush countdown. A non-null value means the brush is running, which is what onPause checks
     * before pausing the tool and setting brushResumePending.
     */
    private CountDownTimer brushTimer;
    /** 底部动画播放时间*/
    private int animIndex;
    private View giftRecoverView;
    private AnimationDrawable frameAnimation;
    /**
     * Summed in onSvgLoaded from colorCountMap and used as the divisor for the progress figures.
     * It is added to, not assigned, so it starts from zero only on a fresh activity.
     */
    private int totalPaintCount;//一共有多少个颜色
    public ShareIntents shareIntents;
    private boolean isAdShown;
    /**
     * Recounted from the path list in onColorFilled and onPathStateChanged. onSvgLoaded adds one
     * for each path already painted when the document loads.
     */
    private int paintedCount;//已经画了多少个颜色
    public RelativeLayout editTotalLayout;
    private long giftStartTime;
    private ViewStub pathViewStub;
    private Snackbar snackbar;
    private boolean rewardShown;
    private SimpleDateFormat dateFormat;
    /**
     * Hint count for the find tool. initHintCounts loads it from appInfo, onClick lowers it by one
     * per use, and rewards and purchases raise it. It is written back with
     * appInfo.setEditHintCount when appInfo exists.
     */
    private int editHintCount;
    private RelativeLayout editStoreLayout;
    /** 恢复画笔数量*/
    private int toolBrushCount;
    /**
     * Set while a share export runs (onShareClick) and cleared by onVideoSaved or exportVideo.
     * While it is set, onClick, onToolClick and the back-key exit do nothing.
     */
    private boolean isLocked;
    private Disposable saveTask;
    /**
     * Intent flag enter_with_social. When it is true, the template-screen exit passes
     * show_back_interstitial_ad as false.
     */
    private boolean enterWithSocial;
    /**
     * One-second subscription from startPeriodicCheck. It is disposed before a new one starts and
     * in onDestroy.
     */
    private Disposable timerTask;
    /**
     * tipX and tipY cache where tipSuccessLayout settled on its first layout. While tipX is 0,
     * showAddHint waits for a layout pass instead of placing the tip itself.
     */
    private float tipY;
    /**
     * Brush run length in seconds, from AppPreferences.getBrushUseTime. Both brush timers multiply
     * it by 1000 to get milliseconds.
     */
    private int brushDurationSeconds;
    /**
     * Intent extra pic_flag. initViews replaces a missing value with an empty string, so the
     * promotion and theme checks always get a non-null key.
     */
    private String picFlag;
    private float translateFactor;
    private FrameLayout adContainer;
    private String currentMode;
    /**
     * One-shot layout listener built in showAddHint. onPathLayoutChange removes it after its first
     * call.
     */
    private View.OnLayoutChangeListener tipLayoutListener;
    /**
     * Intent flag enter_with_reward. It turns off the entry interstitial and, on exit, marks the
     * template colour as changed.
     */
    private boolean enterWithReward;
    /**
     * Red packet link read from preferences when the editor views inflate. The recommend icon
     * opens it.
     */
    private String redPacketUrl;
    /**
     * Set by checkEditorFlow when an interstitial will be shown first. Whichever of onAdClosed,
     * message 191 or setupToolAnimation runs next clears it and may queue message 189, the hint
     * animation.
     */
    private boolean guideShown;
    /**
     * True when the last onColorFilled recount found the filled colour complete.
     * checkPaintComplete then skips the automatic next hint.
     */
    private boolean colorComplete;
    private ImageView menuIcon;
    /**
     * Time of the last accepted tap in onFinishClick, used for its 300 ms debounce.
     */
    private long lastActionTime;
    private boolean loadComplete;
    /**
     * Set once the finish audio is started from the finish frame. It stops the wave and bounce
     * loops and blocks a second start.
     */
    private boolean audioPlayed;
    private Vibrator vibrator;
    private CircleProgressView progressView;
    /**
     * Guard for playHintAnim. It is set when the find-tool animation starts and cleared by the
     * animation's end listener, so triggers that overlap are dropped.
     */
    private boolean hintPlayed;
    private LottieAnimationView giftOpenLottie;
    private boolean isUndoUsed;
    /**
     * Copy of AppPreferences.getNewUser220 taken in initData. updateAdBannerVisibility uses it to
     * leave the banner alone before the first finish.
     */
    private boolean adEnabled;
    /**
     * Set by finishPicture. Afterwards most tool taps return early, showLottieView shows nothing,
     * and exitEditor logs QUIT_SHARING instead of QUIT_EDITOR.
     */
    private boolean finishing;
    /**
     * Set in initData when this is the first picture painted. finishPicture and exitEditor log the
     * firstpic events only while it is true and the editor was entered.
     */
    private boolean firstPicPending;
    /**
     * Set by loadImgInfo when the saved work is marked remote. It forces saving in the autosave
     * and exit paths and marks the template colour as changed on exit.
     */
    private boolean isRemotePic;
    private boolean brushGone;
    private ImageViewToolBrush brushView;
    /**
     * Takes the same is_story intent value as isStoryMode. onAudioBubble returns early while it is
     * set, and it is passed on to ShareFragment.
     */
    private boolean hintBlocked;
    private ImageView fillIcon;
    private ImageView helpButton;
    /** 画面图样*/
    public PathViewPro pathView;
    private LinearLayout toolLayout;
    private int hintCount;
    /** 底部颜色adapter*/
    public AdapterSelectPaintColor colorAdapter;
    private LottieAnimationView giftRewardLottie;
    private int brushCount;
    /**
     * True while the brush runs, set by lockCanvasForEdit and onResume. While it is true, onClick
     * answers only four buttons, the back key is swallowed and colour taps are ignored.
     * resetBrushTool and onPause clear it.
     */
    private boolean isAnimating;
    /**
     * Set together with isAudioPic by setAudioPic, so it is true when the picture has any audio
     * field. It selects the audio finish path, the tinted audio badge in the intro and the extra
     * intro animations.
     */
    private boolean hasTintedContent;
    private HashMap<Integer, Integer> colorIndexMap;
    /** 底部颜色view*/
    private BaseColorListView colorListView;
    /**
     * Decided in loadSvgFromInfo from the picture, or from a leading "t" in the name for theme
     * pictures. It is passed on to the parser.
     */
    private boolean isColorTexture;
    private AutoChangeSourceImageView autoChangeImageView;
    private LinearLayoutManager layoutManager;
    private ImageView backButton;
    private TextView hintCountText;
    /**
     * Jump target of the promotion icon: empty for the reminder promotion, or the download link
     * for a story theme. When it is empty, a tap goes through ReminderPrefs instead.
     */
    private String playAnimFile;
    private LinearLayout hintContainer;
    private FloatingScaleView scaleView;
    /** 底部提示动画*/
    private RelativeLayout themeIntroLayout;
    private ConstraintLayout loadingView;
    private ConstraintLayout toolPanel;
    private LottieAnimationView storeLottie;
    private ConstraintLayout giftIdleLayout;
    private ImageView promotionIcon;
    private FrameLayout animFrame;
    private TextView findToolBonusText;
    private LottieAnimationView audioFinishWaveView;
    private TextView noAdHintText;
    public boolean exportAsVideo;
    private TextView tipSuccessText;
    private ViewStub longPressViewStub;
    private TextView brushCountText;
    private int popupShowCount;
    public TextView hintTextView;
    private ImageView tipSuccessIcon;
    private TextView rewardCountTextView;
    private FragmentContainerView fragmentContainer;
    private ImageView recommendIcon;
    private boolean colorAnimating;
    private LottieAnimationView giftStarLottie;
    private boolean guidePending;
    private LottieAnimationView hintPopupLottie;
    private int screenWidth;
    private LottieAnimationView findToolLottie;
    private View.OnLayoutChangeListener toolLayoutListener;
    private boolean panelVisible;
    public View contentView;
    /**
     * Tool gift popup. It is kept after the first reward so the doubled reward can read its tool
     * type and count.
     */
    private ToolGiftPopup dialogPopup;
    public ViewStub guideStub;
    private ImageView shareCancelImageView;
    private ToolGuidePopWindow guidePopWindow;
    /** 图案信息*/
    public ImgInfo imgInfo;
    /**
     * Gift size from randomizeToolConfig, either 2 or 3. The flying gift shows it as "+N".
     */
    private int brushConfig;
    /**
     * Blocks the back-key exit while true. onEnterEditor and handleShareClick clear it.
     */
    public boolean exitBlocked;
    /**
     * File name for the cached SVG and for the exported images and videos. initData sets it.
     */
    public String imageName;
    private long brushStartTime;
    private PopupWindow popupWindow;
    private MediaScanner mediaScanner;
    private ConstraintLayout alternateLayout;
    private ProgressBar loadingBar;
    public boolean editStarted;
    private TextView brushToolBonusText;
    private TextView loadingText;
    private ImageView undoIcon;
    private TextView progressText;
    private ImageView hintIcon;
    private TextView giftCountText;
    private boolean isSaving;
    private ImageView brushIcon;
    private int selectedPosition;
    private Disposable delayTask;
    private ImageView shareIcon;
    private int lastPosition;
    public boolean isPreview;
    /**
     * Names the reward the next rewarded video pays. Callers set it before showRewardVideoAd.
     * recordRewardEvent reads it for logging, and onRewardEarned pays by it and then resets it to
     * NONE.
     */
    private RewardCategory rewardCategory = RewardCategory.NONE;
    /**
     * Canvas size stays at 500 x 500 until a loaded document supplies its own.
     * Only the ratio canvasHeight/canvasWidth is used when fitting. The 500 × 500 defaults give a
     * ratio of 1.
     */
    private float canvasWidth = 500.0F;
    private float canvasHeight = 500.0F;
    private long lastClickTime = 0L;
    /**
     * Set on every resume and cleared when loadPathViewThen runs. onStop saves only when no save
     * has run since the last resume.
     */
    private boolean pendingFlag = false;
    private ImageViewToolBrush toolBrushView;
    private int screenHeight;
    private DialogHelper dialogHelper;
    /**
     * While true, the one-second check resets the tip counter instead of counting.
     */
    private boolean rewardPending;
    /** 首次进入这个模板*/
    private boolean isFirstLaunch;
    private TextView giftTimeDownText;
    private ImageView arcBottomBgIv;
    /** 是否正在显示主题介绍*/
    private boolean isShowingIntroduce;
    /**
     * When set, closing the interstitial posts message 137, which opens the share fragment.
     */
    private boolean isAdShown2;
    private boolean animatingFlag;
    /**
     * Set in onEnterEditor when the palette is large enough and the long-press toast was never
     * shown. The next colour tap shows the toast and clears the flag.
     */
    private boolean longPressToastPending;
    /**
     * Gifts still to hand out for this picture. initToolGifts sets it to a value from 0 to 3,
     * startCountdown takes one per gift, and the count is copied to imgInfo.
     */
    private int giftCount;
    private ConstraintLayout giftMoveLayout;
    private boolean hintPlayed2;
    private ConstraintLayout toolLayout2;
    /**
     * Autosave subscription from startAutoPaint. It is disposed before a new one starts and in
     * onDestroy.
     */
    private io.reactivex.disposables.Disposable pendingDisposable;
    /**
     * Time the editor was entered. A value of 0 means onEnterEditor never ran; isFirstTime reports
     * this, and it suppresses the duration logs.
     */
    private long startTime;
    private ViewStub tipViewStub;
    /**
     * Set when the picture's isPainted value is not 2. finishPicture records finish statistics
     * only when it is true.
     */
    private boolean isLoaded;
    private boolean isNewUserSession;
    private io.reactivex.disposables.Disposable adLoaderA;
    /**
     * Set by onPause when it stopped a running brush. onResume rebuilds the brush timer from the
     * remaining sweep and clears it.
     */
    private boolean brushResumePending;
    /** 底部颜色列表*/
    private ArrayList<SvgDocument.BlockEntry> colorList;
    private int selectedToolType;
    private ImageView hintImage;
    /**
     * Set by onColorFilled when a finished colour will be removed. onLayoutChanged consumes it
     * once to start the gift animation.
     */
    private boolean animatingColor;
    private LottieAnimationView guideAnim;
    private View.OnLayoutChangeListener colorListLayoutListener;
    private io.reactivex.disposables.Disposable colorPathAnimator;
    private AnimationDrawable animationDrawable;
    private Disposable adLoaderB;
    private float tipX;
    /**
     * Image URL for the promotion icon, from ReminderPrefs or from the story theme settings.
     */
    private String hintFile;
    /**
     * When true, audio URLs come from AppUtils.getAudioUrl by index. Otherwise index 0 means
     * audio1 and any other index means audio2.
     */
    private boolean useAudioList;
    private boolean paintReady;
    private LinearLayout tipSuccessLayout;
    private TextView giftCountDownText;
    private int amount;
    /**
     * Either 1 or 2 after randomizeToolConfig. It picks the lottie files in getInAnimationFile and
     * getPlayAnimationFile, and is pushed into the adapter and the gift popup.
     */
    private int hintConfig;
    private ConstraintLayout contentLayout;
    /**
     * Tool that the reward animations target. In showAddHint and playToolFlyAnimation, 1 selects
     * the find-tool views and 3 the brush views.
     */
    private int toolType;
    private boolean isLoading;
    private long lastAdTime = 0L;
    private ImageView editStoreIv;
    private ImageView douyinImageView;
    public ImageView localShareImageView;
    private TextView giftNumTv;
    private int selectedIndex;
    private boolean guideShownOnce;
    private boolean isAnimating3;
    private boolean isPopupAnimating;
    public ViewStub guideStub2;
    public View clickedView;
    private TextView socialText;
    private boolean isGiftShowing;
    private io.reactivex.disposables.Disposable activeDisposable;
    private boolean hasShared;
    private boolean changeTemplateColor;
    private boolean isStoryMode;
    private boolean firstLoad;
    private boolean giftReceived;
    public View shareTotalView;
    public ViewStub shareViewStub;
    /**
     * Gift amount shown as "+N" on the idle gift, from AppPreferences.getEditGiftCount.
     */
    private int editGiftCount;
    public boolean shareIsReward;
    /**
     * Gift countdown length in ms. The preference gives seconds, so 30 becomes 30000.
     */
    private long giftDurationMillis;
    private ImageView socialImageView;
    private Disposable colorFillAnimator;
    /**
     * Seconds counted by startPeriodicCheck while the user is idle in the editor. Each multiple of
     * 20 shows the hint popup.
     */
    private int rewardTipSeconds;
    private Disposable countdownDisposable;
    private float bottomLayoutX;
    private float bottomLayoutY;
    private boolean isSvgLoading;
    /** 音频图案标志位*/
    private boolean isAudioPic;
    /**
     * Maps colour id to its remaining block count. It is taken from the document in onSvgLoaded
     * and lowered by one for each path already painted.
     */
    private HashMap<Integer, Integer> colorCountMap;
    private String savedPath;
    private TextView tipText;
    private ImageView arcBottomBgView;
    private TextView statusText;
    private boolean isFromShare;
    private long loadStartTime = 0L;
    /**
     * Sharer for exported videos, created on first use in handleShareClick.
     */
    public ShareIntents colorPanelBinding;
    private boolean animating;
    private float currentScale;
    private boolean paintFinished;
    private AutoChangeSourceImageView sourceImageView;
    private TextView tipTextView;
    private LottieAnimationView rewardLottie;
    private TextView percentText;
    private boolean videoReady;
    private LottieAnimationView finishLottie;
    private LottieAnimationView clickLottie;
    private View maskView;
    private boolean firstResume;
    private int stepIndex;
    private ToolGuidePopWindow toolGuidePopWindow;
    private int stepCount;
    private ProgressBar progressBar;
    private TextView progressBarText;
    private ConstraintLayout shareLayout;
    private io.reactivex.disposables.Disposable autoPaintDisposable;
    private float animDistance = 500.0F;
    private long lastTime = 0L;
    /**
     * Read by checkPaintComplete. When true and the filled colour is not complete, the path view
     * shows the next hint.
     */
    private boolean autoHintEnabled;
    private boolean adsRemoved;
    private ImageView removeAdIv;
    private LottieAnimationView removeAdAnim;
    private int iconHeight;
    private TextView hintText;
    private TextView undoCountText;
    private TextView timerText;
    private float lastTouchX = 500.0F;
    private float lastTouchY = 500.0F;
    /**
     * Flag used only inside handlePurchaseSuccess, to open the week card popup after a first week
     * card purchase.
     */
    private boolean weeksCardPurchased = false;

    /**
     * Static accessors like this one let the anonymous listeners below reach private fields
     * through an explicit activity reference.
     */
    public static LottieAnimationView getBottomAnim(NewToolPathActivity activity) {
        return activity.giftStarLottie;
    }

    /**
     * Drops any pending message 172 and slides the ad container out over delay ms. A delay of 0
     * hides it at once.
     */
    private void resetAutoHideTimer(long delay) {
        handler.removeMessages(172);
        slideOutView(adContainer, delay);
    }

    /**
     * Message 102 is handled by handleSplashTimeout, which calls handleShareClick. exportVideo
     * passes this method as its scan callback.
     */
    public void sendRefreshMessage() {
        handler.sendEmptyMessage(102);
    }

    private void showLongPressToast() {
        // Marks the toast as shown first, so onEnterEditor's check for index 0 will not set it
        // pending again.
        GameConfigSpf.setLongPressSelColorIndex(1);
        if (longPressViewStub != null) {
            // Inflating the stub puts the toast layout in its place; the layout is then found by
            // id.
            longPressViewStub.inflate();
            View toastLayout = findViewById(R.id.long_press_toast_ll);
            TextView toastTextView = toastLayout.findViewById(R.id.toast_long_press_tv);
            toastTextView.getPaint().setFlags(android.graphics.Paint.UNDERLINE_TEXT_FLAG);
            fadeIn(toastLayout, 300L);
            // fadeOutViews fades only its first argument, so a tap fades the whole toast out over
            // 300 ms.
            toastLayout.setOnClickListener(v -> fadeOutViews(toastLayout, v));
        }
    }

    public static View getGiftTargetView(NewToolPathActivity activity) {
        return activity.giftRecoverView;
    }

    /**
     * Runs after the adapter finishes animating a colour, reached through updateProgress. It
     * removes the finished colour and updates progress. Unless the picture is complete, it then
     * selects the colour selectPathItem finds at the same position, so the path view and the
     * adapter agree.
     */
    private void onPathColorFilled(int selectedIndex, int colorId) {
        // Negative inputs return here, before the list's animating flag is cleared at the end.
        if (selectedIndex < 0 || colorId < 0) {
            return;
        }
        colorAdapter.remove(selectedIndex);
        updatePaintProgress();
        if (paintedCount != totalPaintCount) {
            // If position still falls inside colorList, the entry there is chosen. Otherwise
            // selection wraps to the first entry, and -1 means the list is empty.
            int nextColorId = selectPathItem(selectedIndex, colorId);
            if (nextColorId != -1) {
                if (pathView != null && pathView.getSelectPathId() != nextColorId) {
                    pathView.setSelectPathId(nextColorId);
                    pathView.invalidate();
                }
                if (colorAdapter != null && colorAdapter.getSelectedId() != nextColorId) {
                    colorAdapter.setSelectedId(nextColorId);
                    colorAdapter.notifyDataSetChanged();
                }
            }
        }
        if (colorListView != null) {
            colorListView.setAnimationIng(false);
        }
    }

    /**
     * Shows and starts a lottie view. It returns without effect once finishPicture has set
     * finishing, so no hint popup appears over the finish.
     */
    private void showLottieView(LottieAnimationView view) {
        if (finishing) {
            return;
        }
        if (view != null) {
            // The hint popup is clickable only while it is shown. Its end listeners make it
            // unclickable again.
            view.setClickable(true);
            view.setVisibility(View.VISIBLE);
            view.setRenderMode(RenderMode.HARDWARE);
            view.playAnimation();
        }
    }

    public static ConstraintLayout getRewardLayout(NewToolPathActivity activity) {
        return activity.giftMoveLayout;
    }

    /**
     * Pays the reward named by rewardCategory. Hint rewards add 1 (PURCHASE_REWARD,
     * EDIT_COLOR_HINT_TOP), 2 (EDIT_COLOR_HINT_LEFT) or 3 (EDIT_COLOR_HINT_POPUP). PAINT_GIFT
     * opens the gift popup, and PAINT_GIFT_DOUBLE pays that popup's gift twice. WATER_MARK updates
     * the path view, and TOOL_BRUSH the brush count. The category is reset to NONE at the end, so
     * a later callback without a new category pays nothing.
     */
    private void onRewardEarned() {
        if (userProperty != null) {
            userProperty.setReward_watched(userProperty.getReward_watched() + 1);
            EventUtils.setUserProperty(this,
                    "reward_watched", userProperty.getReward_watched());
        }
        if (rewardCategory == RewardCategory.PURCHASE_REWARD) {
            dismissPurchasePopup();
            if (appInfo != null) {
                // editHintCount is raised only inside this check, while addHintCount and the tip
                // below run either way.
                appInfo.setEditHintCount(++editHintCount);
            }
            addHintCount(1);
            showAddHint(1);
        } else if (rewardCategory == RewardCategory.EDIT_COLOR_HINT_LEFT) {
            if (appInfo != null) {
                appInfo.setEditHintCount(editHintCount += 2);
            }
            addHintCount(2);
            showAddHint(2);
        } else if (rewardCategory == RewardCategory.PAINT_GIFT) {
            // The popup's double button sets PAINT_GIFT_DOUBLE and asks for a second video. The
            // reset to NONE at the end of this method happens before that tap.
            logEditEvent(imgInfo,EditEvent.TOOL_GIFT_POP_SHOW);
            if (!isFinishing() && !isDestroyed()) {
                dialogPopup = new ToolGiftPopup(this, hintConfig, brushConfig);
                dialogPopup.show(editTotalLayout, new ToolGiftPopup.GiftPopupListener() {
                    private void onGiftDismissed() {
                        calculateNextGiftPosition(NewToolPathActivity.this);
                    }


                    @Override
                    public void onGiftCollected(int toolType, int toolCount) {
                        EventUtils.logEvent(context,
                                "Toolgift_popupget_1", EventUtils.buildEventParams(imgInfo, "tool_kind", "hint", "tool_count", String.valueOf(toolCount)));
                        applyToolReward(NewToolPathActivity.this, toolType, toolCount, false);
                        if (handler != null) {
                            // The preference is in seconds, so a value of 3 waits 3000 ms before
                            // the next gift is placed.
                            handler.postDelayed(() -> onGiftDismissed(), AppPreferences.getShowToolGiftDelay() * 1000);
                        }
                    }

                    @Override
                    public void onGiftDoubled(int toolType, int toolCount) {
                        setRewardCategory(NewToolPathActivity.this, RewardCategory.PAINT_GIFT_DOUBLE);
                        logEditEvent(NewToolPathActivity.this,imgInfo,EditEvent.TOOL_GIFT_DOUBLE_TAP);
                        EventUtils.logRewardRequest(context, "tool_gift");
                        showRewardVideoAd(NewToolPathActivity.this, "RC_DOUBLE_GIFT");
                    }
                });
            }
        } else if (rewardCategory == RewardCategory.PAINT_GIFT_DOUBLE) {
            if (dialogPopup != null) {
                EventUtils.logEvent(context,
                        "Toolgift_popupget_2", EventUtils.buildEventParams(imgInfo, "tool_kind", "hint", "tool_count", String.valueOf(dialogPopup.getToolCount()*2)));
                applyToolReward(dialogPopup.getToolType() , dialogPopup.getToolCount(), true);
                if (handler != null) {
                    handler.postDelayed(() -> calculateNextGiftPosition(), AppPreferences.getShowToolGiftDelay() * 1000);
                }
            }
        } else if (rewardCategory == RewardCategory.WATER_MARK) {
            // Closes the watermark popup before marking the path view as subscribed and redrawing
            // it.
            dismissWatermarkPopup();

            if (pathView != null) {
                pathView.setUserSubscription(true);
                pathView.invalidate();
            }
        } else if (rewardCategory == RewardCategory.TOOL_BRUSH) {
            // The brush count rises only when an app info record exists in the database. The
            // stats, tool type and tip below run regardless.
            if (GreenDaoUtils.queryAppInfoBean() != null) {
                toolBrushCount++;
                if (appInfo != null) {
                    appInfo.setToolBrushCount(toolBrushCount);
                }
            }
            addBrushAcquired(1);
            // Tool type 3 makes showAddHint and the fly animation target the brush views.
            setToolType(3);
            showAddHint(1);
        } else if (rewardCategory == RewardCategory.EDIT_COLOR_HINT_TOP) {
            if (appInfo != null) {
                appInfo.setEditHintCount(++editHintCount);
            }
            addHintCount(1);
            showAddHint(1);
        } else if (rewardCategory == RewardCategory.EDIT_COLOR_HINT_POPUP) {
            if (appInfo != null) {
                appInfo.setEditHintCount(editHintCount += 3);
            }
            addHintCount(3);
            showAddHint(3);
        }
        // Cleared after every branch, so a later callback without a newly set category pays
        // nothing.
        rewardCategory = RewardCategory.NONE;
    }

    /**
     * Renders the painted picture at the path view's render scale. Exceptions propagate to the
     * calling stream.
     */
    private Bitmap captureColoringBitmap(Boolean v) throws Exception {
        return pathView.renderBitmap(pathView.getRenderScale());
    }

    /**
     * Plays the gift reveal for the colour at position. A star starts over that row's star view
     * and flies to the screen centre. The gift counter then shows "+brushConfig", plays its
     * opening animation and shrinks toward the find tool. Nothing runs when the row's view cannot
     * be found.
     */
    private void playGiftAnimation(int position) {
        logEditEvent(imgInfo,EditEvent.TOOL_GIFT_SHOW);
        int[] colorArray = new int[2];
        if (colorAdapter != null) {
            ImageView imageView3 = (LottieAnimationView) colorAdapter.getViewByPosition(colorListView, position, R.id.star_lottie);
            if (imageView3!=null) {
                imageView3.getLocationInWindow(colorArray);
                giftStarLottie.setVisibility(View.VISIBLE);
                giftStarLottie.setX(colorArray[0]);
                giftStarLottie.setY(colorArray[1]);
                giftStarLottie.setAnimation("lottie_gift_star.json");
                giftStarLottie.addAnimatorListener(new AnimatorListenerAdapter() {
                    private void showGiftCounter() {
                        getGiftTargetView(NewToolPathActivity.this).setVisibility(View.VISIBLE);
                        int[] location = new int[2];
                        getGiftTargetView(NewToolPathActivity.this).getLocationInWindow(location);
                        getRewardLayout(NewToolPathActivity.this).setVisibility(View.VISIBLE);
                        getGiftCountText(NewToolPathActivity.this).setText(String.format("+%s", getBrushConfig(NewToolPathActivity.this)));
                        getGiftOpenLottie(NewToolPathActivity.this).setAnimation(getInAnimationFile(NewToolPathActivity.this));
                        getGiftOpenLottie(NewToolPathActivity.this).addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                int[] location = new int[2];
                                getHintButtonLottie(NewToolPathActivity.this).getLocationInWindow(location);
                                location[0] += getHintButtonLottie(NewToolPathActivity.this).getWidth() / 2;
                                location[1] += getHintButtonLottie(NewToolPathActivity.this).getWidth() / 2;
                                int[] location2 = new int[2];
                                getGiftTargetView(NewToolPathActivity.this).getLocationInWindow(location2);
                                location2[0] += getGiftTargetView(NewToolPathActivity.this).getWidth() / 2;
                                location2[1] += getGiftTargetView(NewToolPathActivity.this).getWidth() / 2;
                                // Both centres use half the width for x and for y. The translation
                                // is the hint centre minus the gift centre: a hint at (900, 1800)
                                // and a gift at (540, 960) give (360, 840).
                                PropertyValuesHolder valuesHolder1 = PropertyValuesHolder.ofFloat("translationX", 0.0f, location[0] - location2[0]);
                                PropertyValuesHolder valuesHolder2 = PropertyValuesHolder.ofFloat("translationY", 0.0f, location[1] - location2[1]);
                                PropertyValuesHolder valuesHolder3 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.7f);
                                PropertyValuesHolder valuesHolder4 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.7f);
                                if (getRewardLayout(NewToolPathActivity.this) != null) {
                                    ObjectAnimator firstAnimator = ObjectAnimator.ofPropertyValuesHolder(getRewardLayout(NewToolPathActivity.this), valuesHolder1, valuesHolder2, valuesHolder3, valuesHolder4);
                                    firstAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // setBooleanState(true) only stops the brush timer and
                                            // clears isAnimating. Counts and canvas stay as they
                                            // are.
                                            setBooleanState(NewToolPathActivity.this,true);
                                        }
                                    });
                                    firstAnimator.setDuration(300L);
                                    firstAnimator.start();
                                }
                            }
                        });
                        getGiftOpenLottie(NewToolPathActivity.this).playAnimation();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The star's end point centres a 52.8 dp box. With a 1080 px wide screen
                        // and a 158 px box, x = 540 - 79 = 461.
                        int size = AppUtils.dp2px(AppUtils.getContext(), 52.8f);
                        int i = getScreenWidth(NewToolPathActivity.this) / 2;
                        int i2 = size / 2;
                        int height2 = getScreenHeight(NewToolPathActivity.this) / 2 - i2;
                        getBottomAnim(NewToolPathActivity.this).animate().translationX((float) (i - i2)).translationY((float) height2).setDuration(450L).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                getBottomAnim(NewToolPathActivity.this).removeAllAnimatorListeners();
                                getBottomAnim(NewToolPathActivity.this).clearAnimation();
                                getBottomAnim(NewToolPathActivity.this).setVisibility(View.GONE);
                            }
                        }).start();
                        // The counter starts 300 ms after the star begins to move, while the 450
                        // ms flight is still running.
                        handler.postDelayed(() -> showGiftCounter(), 300L);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The row is rebound so it stops showing the gift, and the list may
                        // animate again.
                        if (colorAdapter != null) {
                            colorAdapter.notifyItemChanged(position);
                        }
                        getColorListView(NewToolPathActivity.this).setAnimationIng(false);

                    }
                });
                giftStarLottie.playAnimation();
            }
        }
    }

    public static int getBrushConfig(NewToolPathActivity activity) {
        return activity.brushConfig;
    }

    /**
     * Fades out the theme intro and lifts its parts by 100 px, then loads the SVG. When the intro
     * is already gone, it loads at once.
     */
    private void animateHideTopViews(View toolIcon, View toolText, View toolName, LinearLayout toolLayout, LottieAnimationView toolLottie) {
        if (themeIntroLayout.getVisibility() == View.GONE) {
            loadSvgFromInfo(imgInfo);
            return;
        }
        PropertyValuesHolder alpha0 = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        PropertyValuesHolder uy100 = PropertyValuesHolder.ofFloat("translationY", 0.0f, -100f);
        // Only the container fades; its position does not change.
        ObjectAnimator contaier = ObjectAnimator.ofPropertyValuesHolder(themeIntroLayout, alpha0);
        contaier.setDuration(500L);

        contaier.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getThemeIntroLayout(NewToolPathActivity.this).setVisibility(View.GONE);
            }
        });

        ObjectAnimator topTv = null;
        // toolIcon is animated only when there is tinted content. Otherwise the set is built
        // without it.
        if (hasTintedContent) {
            topTv = ObjectAnimator.ofPropertyValuesHolder(toolIcon, alpha0, uy100);
            topTv.setDuration(500L);
        }
        ObjectAnimator bottomNum = ObjectAnimator.ofPropertyValuesHolder(toolLayout, alpha0, uy100);
        bottomNum.setDuration(500L);
        ObjectAnimator bottomTv = ObjectAnimator.ofPropertyValuesHolder(toolName, alpha0, uy100);
        bottomTv.setDuration(500L);

        ObjectAnimator toolTextAnim = ObjectAnimator.ofPropertyValuesHolder(toolText, alpha0, uy100);
        toolTextAnim.setDuration(500L);
        toolTextAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                toolLottie.cancelAnimation();
            }
        });

        AnimatorSet set = new AnimatorSet();
        if (topTv == null) {
            // AnimatorSet.Builder ties every before() call to the anchor passed to play(), so
            // bottomTv, toolTextAnim and contaier all start together once bottomNum ends. They do
            // not run one after another. Each lasts 500 ms, so the whole set takes about 1000 ms.
            set.play(bottomNum).before(bottomTv).before(toolTextAnim).before(contaier);
        } else {
            set.play(bottomNum).with(topTv).before(bottomTv).before(toolTextAnim).before(contaier);
        }
        // The listener is added after start. The set runs asynchronously, so its end callback
        // still arrives.
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // startEditor loads the SVG, so painting can begin only once the intro is gone.
                startEditor(NewToolPathActivity.this, imgInfo);
            }
        });
    }

    /**
     * Shows a rewarded video for the placement toolKind. A fast repeated tap is dropped silently.
     * When no ad is ready a toast appears, and rewardCategory keeps whatever the caller set.
     */
    private void showRewardVideoAd(String toolKind) {
        if (AppUtils.isFastClick()) return;
        AppUtils.reportEvent("60n4bm");
        if (AdManager.isAdReady(this)) {
            AdManager.showAd(this, AdType.REWARD_VIDEO,toolKind);
        } else {
            AppUtils.showToast(getString(R.string.light_text));
        }
    }

    public static TextView getGiftCountText(NewToolPathActivity activity) {
        return activity.giftCountText;
    }

    /**
     * Builds one audio bubble: a container the size of the button drawable, placed at position and
     * lifted index heights. For example, y = 800 with height 100 and index 2 gives topMargin 600.
     * It stacks the button image, the numbered bubble and a centred empty ImageView that
     * setupVoiceButton animates.
     */
    private RelativeLayout createShareBubble(PointF position, Drawable buttonIcon, Drawable bubbleIcon, int index, String shareUrl, int layoutIndex) {
        RelativeLayout shareContainer = new RelativeLayout(this);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(buttonIcon.getIntrinsicWidth(), buttonIcon.getIntrinsicHeight());
        containerParams.leftMargin = (int) position.x;
        containerParams.topMargin = (int) position.y - index * buttonIcon.getIntrinsicHeight();
        shareContainer.setLayoutParams(containerParams);
        ImageView backgroundImage = new ImageView(this);
        backgroundImage.setImageDrawable(buttonIcon);
        shareContainer.addView(backgroundImage);
        ImageView bubbleImage = new ImageView(this);
        bubbleImage.setImageDrawable(bubbleIcon);
        shareContainer.addView(bubbleImage);
        ImageView shareButton = new ImageView(this);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonIcon.getIntrinsicWidth(), buttonIcon.getIntrinsicHeight());
        buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        shareButton.setLayoutParams(buttonParams);
        shareContainer.addView(shareButton);
        setupVoiceButton("share", shareButton, shareUrl, shareContainer, layoutIndex);
        return shareContainer;
    }

    /**
     * Plays the finish wave and replays it about every 3 s until the audio has been played. With a
     * 1000 ms animation, the next play starts 2000 ms after the end.
     */
    private void startFlashLottie() {
        audioFinishWaveView.playAnimation();
        audioFinishWaveView.addAnimatorListener(new AnimatorListenerAdapter() {
            private void restartWave() {
                getRewardAnimation(NewToolPathActivity.this).playAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAudioPlayed(NewToolPathActivity.this)) {
                    getRewardAnimation(NewToolPathActivity.this).cancelAnimation();
                } else {
                    handler.postDelayed(() -> restartWave(), 3000L - getRewardAnimation(NewToolPathActivity.this).getDuration());
                }
            }
        });
    }

    /**
     * Pays the reward first. It then shows another video for watermark removal when the category
     * is still WATER_MARK and the watermark popup is up with its loading bar.
     */
    public void onAdRewardEarned(AdType adType, AdPlatform platform) {
        if (adType == AdType.REWARD_VIDEO) {
            onRewardEarned();
            if (dismissWatermarkPopupIfShowing()) {
                AdManager.show(this, AdType.REWARD_VIDEO, "RV_REMOVE_WATER");
            }
        }
    }

    @Override
    public void handleSplashTimeout(@org.jetbrains.annotations.NotNull Message message) {
        super.handleSplashTimeout(message);
        switch (message.what) {
            case 101:
                resetToolAndNotify();
                break;
            case 102:
                handleShareClick();
                break;
            case 137:
                logEditEvent(imgInfo, EditEvent.ENTER_SHARING);
                // The arguments are the intent's svg_path id and name, the canvas size cast to
                // int, the theme flag, hintBlocked and false.
                ShareFragment shareFragment = ShareFragment.newInstance(getIntent().getLongExtra("svg_path", -1), getIntent().getStringExtra("svg_name"), (int) canvasWidth, (int) canvasHeight, getIntent().getBooleanExtra("type_theme", false), hintBlocked, false);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_share, shareFragment).commitAllowingStateLoss();
                shareFragment.setShareListener(new ShareListener() {
                    @Override
                    public void onSocial(String value) {
                        // The social link is marked as coming from the game before it is shared.
                        value = value + "?from_game=true";
                        shareFileAsync(NewToolPathActivity.this, value);
                    }

                    @Override
                    public void onNext() {
                        logEditEvent(NewToolPathActivity.this, imgInfo, EditEvent.TAP_NEXT);
                        prepareExit(true);
                    }

                    @Override
                    public void onClose() {
                        prepareExit(true);
                    }

                    public void onShareReset(String value) {
                        resetPaintView(NewToolPathActivity.this);
                    }

                    @Override
                    public void onComment(String detailUrl) {
                        shareFileAsync(NewToolPathActivity.this, detailUrl);
                    }
                });
                // Back and help fade out over one second as the share fragment appears.
                fadeOut(backButton, 1000);
                fadeOut(helpButton, 1000);
                break;
            case 141:
                hintTextView.setText(getString(R.string.string_16));
                break;
            case 142:
                resetRewardTipSeconds();
                break;
            case 159:
                if (hintPopupLottie != null) {
                    hintPopupLottie.setVisibility(View.GONE);
                    hintPopupLottie.setClickable(false);
                }
                break;
            case 162:
                AppUtils.showToast(R.string.string_15);
                break;
            case 164:
                if (findToolCountText != null) {
                    int count = editHintCount;
                    findToolCountText.setText(count + "");
                }
                break;
            case 175:
                // Shows the floating red packet ad icon for a limited time
                if (ActivationUtils.isActivated()) {
                    return;
                }
                if (VipUtils.isVip(this)) {
                    return;
                }
                if (AppUtils.isDestroyed((NewToolPathActivity) context) || finishing) {
                    return;
                }
                EventUtils.logEvent(context, "show_testin_ad", "location", "edit");
                recommendIcon.setVisibility(View.VISIBLE);
                recommendIcon.setOnClickListener(this);
                // The image is loaded at 72 dp square, with a bundled placeholder until it
                // arrives.
                com.bumptech.glide.Glide.with(context).asDrawable().override(AppUtils.dp2px(context, 72f), AppUtils.dp2px(context, 72f)).load(UrlUtils.parse(AppPreferences.getEditRedPacketImgUrl(context))).placeholder(R.drawable.redp).into(recommendIcon);
                // Message 176 hides the icon again after 60 000 ms.
                handler.sendEmptyMessageDelayed(176, 60 * 1000);

                break;
            case 176:
                recommendIcon.setVisibility(View.GONE);

                break;
            case 189:
                playHintAnim("edit", 1);
                break;
            case 191:
                // Same order as onAdClosed: the intro first, then the first-launch load, then the
                // delayed hint animation.
                if (isShowingIntroduce) {
                    isShowingIntroduce = false;
                    initThemeIntroduce();
                } else if (isFirstLaunch) {
                    isFirstLaunch = false;
                    loadSvgFromInfo(imgInfo);
                } else {
                    if (guideShown) {
                        guideShown = false;
                        if (editHintCount == 0) {
                            if (AdManager.isEnabled(this)) {
                                handler.sendEmptyMessageDelayed(189, 3000);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Saves the painted picture as a JPEG. Rendering runs on the computation scheduler; saving and
     * scanning run on the main thread. Errors are dropped and no toast appears.
     */
    public void saveImageToGallery() {

        if (pathView == null) {
            return;
        }

        // subscribeOn applies to the source wherever it is placed, so the map that renders the
        // bitmap runs on a computation thread.
        io.reactivex.Observable.just(pathView.isFinished()).map(aBoolean -> {
            return captureColoringBitmap(aBoolean);
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe(new Observer<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                ShareFiles.saveJpeg(bitmap, imageName);
                // This path is rebuilt from imageName for the media scan. It has to match the file
                // saveJpeg writes for the gallery to list it.
                File file = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/", imageName + ".jpg");
                scanFileThen(NewToolPathActivity.this, file.getAbsolutePath(), null);

                // The bitmap is not used after saving, so its memory is released right away.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                AppUtils.showToast(R.string.saved);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }
        });
    }

    @Override
    public void onAdRewarded(AdType adType, AdPlatform platform) {
        resetRewardTipSeconds();
        LogUtils.info("onComplete");
        if (adType == AdType.REWARD_VIDEO) {
            recordRewardEvent(true);
            onAdRewardEarned(adType, platform);
        }
    }

    @Override
    public void onAdClosed(AdType adType, AdPlatform platform) {
        LogUtils.info("onAdClose");
        resetRewardTipSeconds();
        if (adType == AdType.INTERSTITIAL) {
            if (handler != null) {
                handler.removeMessages(191);
            }
            if (isShowingIntroduce) {
                isShowingIntroduce = false;
                initThemeIntroduce();
                return;
            }
            if (isFirstLaunch) {
                isFirstLaunch = false;
                loadSvgFromInfo(imgInfo);
                return;
            }
            if (guideShown) {
                guideShown = false;
                if (editHintCount == 0) {
                    if (AdManager.isEnabled(this)) {
                        handler.sendEmptyMessageDelayed(189, 3000);
                    }
                }
            }
            AppPreferences.setIsNewUserFirstReward143(this, false);
            if (isAdShown2) {
                isAdShown2 = false;
                handler.sendEmptyMessage(137);
            }
        }
        if (adType == AdType.BANNER) {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            return;
        }
        if (adType == AdType.NATIVE_BANNER) {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            return;
        }
    }

    @Override
    public void initData() {
        inflateEditorViews();
        switchContainer();
        loadTimerConfig();

        EventUtils.enterSource = "editor";

        adEnabled = AppPreferences.getNewUser220();
        enterWithReward = getIntent().getBooleanExtra("enter_with_reward", false);
        enterWithSocial = getIntent().getBooleanExtra("enter_with_social", false);
        final long svgPathId = getIntent().getLongExtra("svg_path", -1);
        String stringExtra = getIntent().getStringExtra("svg_name");
        // RxJava 2 rejects a null returned from map, so a picture missing from the database ends
        // in onError and the error view.
        io.reactivex.Observable.just(svgPathId).map(aLong -> {
            return loadImgInfo(stringExtra, aLong);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ImgInfo>() {
            @Override
            public void onNext(ImgInfo model) {
                NewToolPathActivity.this.imgInfo = model;
                // Marks pictures opened from the user's works, so later events carry that
                // location.
                if ("my".equals(getIntent().getStringExtra("from_location"))) {
                    NewToolPathActivity.this.imgInfo.setEnterLocation("my");
                }

                setAudioPic(NewToolPathActivity.this, hasAudio(NewToolPathActivity.this, model));
                if (isThemeSkipEnabled(NewToolPathActivity.this)) {
                    // Audio is preloaded only for pictures that have audio.
                    soundPlayer.preload(getAudioUrlList(NewToolPathActivity.this, model));
                }

                // Under the new-user test the file name is the numeric path id, so svg_path 1234 gives
                // "1234". Otherwise it is the ImgInfo name.
                if (AppPreferences.getNewUser220()) {
                    imageName = String.valueOf(svgPathId);
                } else {
                    imageName = imgInfo.getName();
                }

                // isLoaded gates the finish statistics in finishPicture.
                if (NewToolPathActivity.this.imgInfo.getIsPainted() != 2) {
                    setLoaded(NewToolPathActivity.this, true);
                }
                // On the first paint the help button is hidden. hideGuideFragment makes it visible
                // again once the guide that onSvgLoaded opens is closed.
                if (AppPreferences.getFirstPaint(NewToolPathActivity.this)) {
                    EventUtils.logEvent(NewToolPathActivity.this, "firstpic_start", EventUtils.getImgParams(imgInfo));
                    setFirstPicPending(NewToolPathActivity.this, true);
                    NewToolPathActivity.getHelpButton(NewToolPathActivity.this).setVisibility(View.GONE);
                }
                onEditorResume(NewToolPathActivity.this);
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.error("DEV==initDataError", e.getMessage());
                onSharePanelShow(NewToolPathActivity.this);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }
        });
    }

    @Override
    public void initViews() {
        PaintByNumberApplication.startupChecked = true;
        picFlag = getIntent().getStringExtra("pic_flag");
        if (TextUtils.isEmpty(picFlag)) {
            picFlag = "";
        }
        fragmentContainer = findViewById(R.id.fragment_container_view_tool_guide);
        fragmentContainer.setVisibility(View.VISIBLE);
        // Story pictures also block audio bubbles, since hintBlocked takes the same value.
        isStoryMode = hintBlocked = getIntent().getBooleanExtra("is_story", false);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The screen size in pixels is used by fitPathToView and by the gift animation's centre
        // position.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        loadingView = findViewById(R.id.loading_view);
        alternateLayout = findViewById(R.id.error_view);
        backButton = findViewById(R.id.id_back);
        backButton.setOnClickListener(this);

        helpButton = findViewById(R.id.iv_help);
        helpButton.setOnClickListener(this);
        mediaScanner = new MediaScanner(this);

        Button btnTryAgain = findViewById(R.id.btn_try_again);
        btnTryAgain.setOnClickListener(v -> onNetworkRetry(v));
    }

    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void setDialogHelper(DialogHelper listener) {
        this.dialogHelper = listener;
    }

    @Override
    public void onClick(View view) {

        // While animating, only the brush, back, find and idle gift buttons react
        if (isAnimating && view.getId() != R.id.iv_tool_brush && view.getId() != R.id.id_back && view.getId() != R.id.iv_tool_find && view.getId() != R.id.lottie_gift_idle_vg) {
            return;
        }


        // Locked during a share export: every button is ignored.
        if (isLocked) {
            return;
        }

        switch (view.getId()) {
            case R.id.audio_pic_finish_fl:
                // The finish audio starts once and never while the player is busy. It plays the
                // second clip, and when that ends onGuideAnimationEnd runs the finish animation.
                if (audioPlayed) {
                    return;
                }
                if (soundPlayer.isPlaying() || soundPlayer.isPreparing()) {
                    return;
                }
                EventUtils.logAudioEvent(this, imgInfo, 2, "complete");
                audioPlayed = true;
                findViewById(R.id.iv_audio_play_click_iv).setVisibility(View.GONE);
                audioFinishWaveView.cancelAnimation();
                audioFinishWaveView.setVisibility(View.GONE);


                LottieAnimationView playingView = findViewById(R.id.lottie_audio_playing);
                playingView.setVisibility(View.VISIBLE);
                playingView.playAnimation();
                soundPlayer.play(getAudioByIndex(imgInfo, 1), player -> onGuideAnimationEnd(playingView, player));
                break;
            case R.id.edit_store_iv:
                if (finishing) {
                    return;
                }
                EventUtils.purchaseSource = EventUtils.PurchaseSource.STORE;
                EventUtils.logEvent(this, "check_store", "sd_icon_id", "editor");
                showPurchasePopup(editTotalLayout, this, this, true, this);
                break;
            case R.id.id_back:
                if (finishing) {
                    return;
                }
                prepareExit(true);
                break;
            case R.id.iv_help:
                showToolGuide(true);
                break;
            case R.id.iv_tool_brush:
                if (finishing) {
                    return;
                }
                // VIP users start the brush without the count check or the TAP_BRUSH log.
                if (VipUtils.isVip(this)) {
                    if (isAnimating) {
                        return;

                    }
                    lockCanvasForEdit();
                    setToolType(3);
                    return;
                }
                // The tool type is set before the count check, so a reward tip for a new brush
                // targets the brush views.
                setToolType(3);
                if (toolBrushCount > 0) {
                    if (isAnimating) {
                        return;
                    }
                    logEditEvent(imgInfo, EditEvent.TAP_BRUSH);
                    lockCanvasForEdit();
                } else {
                    // No brushes left: the next rewarded video pays one brush through
                    // onRewardEarned.
                    rewardCategory = RewardCategory.TOOL_BRUSH;
                    logEditEvent(imgInfo, EditEvent.GET_BRUSH);
                    EventUtils.logRewardClick(this, "tool_brush");
                    showRewardVideoAd("rv_tool_brush");
                }
                break;
            case R.id.iv_tool_find:
                if (finishing) {
                    return;
                }
                // The category and tool type are set first, because the reward branches below rely
                // on them.
                rewardCategory = RewardCategory.EDIT_COLOR_HINT_TOP;
                setToolType(1);
                // While the brush runs, the find tool offers a reward video only when no hints are
                // left.
                if (isAnimating) {
                    if (editHintCount == 0) {
                        logEditEvent(imgInfo, EditEvent.GET_HINT_1);
                        EventUtils.logRewardClick(this, "hint_1");
                        showRewardVideoAd("RV_TOOL_LIGHT");
                    }
                    return;
                }
                // Restricted channels and VIPs get a hint without using up the count.
                if (ChannelUtils.isChannelRestricted(this) || VipUtils.isVip(this)) {
                    pathView.showHint();
                    return;
                }
                if (editHintCount > 0) {
                    // The task reward check runs only for activated users, but the count below
                    // drops either way.
                    if (ActivationUtils.isActivated()) {
                        checkTaskRewards();
                    }

                    // One hint is spent. When the count reaches 0, updateToolModeCount switches
                    // the label to the ad text and starts the hint animation.
                    editHintCount = editHintCount - 1;
                    logEditEvent(imgInfo, EditEvent.USE_HINT);
                    if (pathView != null) {
                        pathView.showHint();
                        if (userProperty != null) {
                            userProperty.setHint_used(userProperty.getHint_used() + 1);
                            EventUtils.setUserProperty(this, "hint_used", userProperty.getHint_used());
                        }
                    }
                    findToolCountText.setText(String.valueOf(editHintCount));
                    if (editHintCount <= 0) {
                        updateToolModeCount(1);
                    }
                    if (appInfo != null) {
                        appInfo.setEditHintCount(editHintCount);
                        EventUtils.setUserProperty(this, "hint_own", appInfo.getEditHintCount());
                    }

                } else {
                    logEditEvent(imgInfo, EditEvent.GET_HINT_1);
                    EventUtils.logRewardClick(this, "hint_1");
                    showRewardVideoAd("RV_TOOL_LIGHT");
                    return;
                }
                break;
            // The idle gift and the flying gift both lead to the same PAINT_GIFT reward video.
            case R.id.lottie_gift_idle_vg:
                if (AdManager.isEnabled(this)) {
                    // Hiding the idle gift also cancels its countdown, so onFinish does not
                    // animate it away later.
                    giftIdleLayout.setVisibility(View.GONE);
                    giftTimeDownText.setVisibility(View.GONE);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
                rewardCategory = RewardCategory.PAINT_GIFT;
                logEditEvent(imgInfo, EditEvent.TOOL_GIFT_TAP);
                EventUtils.logRewardClick(this, "tool_gift");
                showRewardVideoAd("rv_gift");
                break;
            case R.id.lottie_gift_move_vg:
                if (AdManager.isEnabled(this)) {
                    if (giftOpenLottie != null) {
                        giftOpenLottie.removeAllAnimatorListeners();
                    }

                    // Moves the gift layout back to the anchor view and hides it
                    if (giftRecoverView != null) {
                        int[] location = new int[2];
                        giftRecoverView.getLocationInWindow(location);
                        giftMoveLayout.setScaleX(1f);
                        giftMoveLayout.setScaleY(1f);
                        giftMoveLayout.setX(location[0]);
                        giftMoveLayout.setY(location[1]);
                        giftMoveLayout.clearAnimation();
                        giftMoveLayout.setVisibility(View.INVISIBLE);
                    }
                }
                rewardCategory = RewardCategory.PAINT_GIFT;
                logEditEvent(imgInfo, EditEvent.TOOL_GIFT_TAP);
                EventUtils.logRewardClick(this, "tool_gift");
                showRewardVideoAd("rv_gift");
                break;
            case R.id.popup_hint_animation_view:
                if (finishing) {
                    return;
                }
                logEditEvent(imgInfo, EditEvent.GET_HINT_2);
                EventUtils.logRewardClick(this, "hint_2");
                rewardCategory = RewardCategory.EDIT_COLOR_HINT_LEFT;
                showRewardVideoAd("RV_TOOL_DOWN");
                break;
            case R.id.promotion_iv:
                // An empty playAnimFile means the reminder promotion; otherwise the story theme
                // link is opened.
                if (TextUtils.isEmpty(playAnimFile)) {
                    ReminderPrefs.jumpTo(this, "float_icon", picFlag);
                } else {
                    EventUtils.logEvent(this, "1001_Jump_button", "themename", picFlag);
                    AppUtils.openLink(this, "", playAnimFile);
                }
                break;
            case R.id.purchase_cancel_iv:
                if (purchasePopup != null && purchasePopup.isShowing()) {
                    purchasePopup.dismiss();
                }
                break;
            case R.id.recommend_iv:
                setSkipSplash(true);
                EventUtils.logEvent(this, "tap_testin_ad", "location", "edit");

                // A fixed default address is stored into redPacketUrl, so later taps reuse it.
                if (TextUtils.isEmpty(redPacketUrl)) {
                    redPacketUrl = "https://engine.lvehaisen.com/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_ADSLOT_ID";
                }
                AppUtils.openAdPage(this, "", redPacketUrl);
                break;
            case R.id.remove_water_mark_dismiss_iv:
                dismissWatermarkPopup();
                break;
            case R.id.remove_water_mark_rl:
                rewardCategory = RewardCategory.WATER_MARK;
                EventUtils.logRewardClick(this, "watermark");
                showRewardVideoAd("RV_REMOVE_WATER");
                break;
            case R.id.rl_save:
            case R.id.rl_share_douyin:
            case R.id.rl_share_local:
            case R.id.rl_social:
                // The save and share rows go through onToolClick, which logs the tap and checks
                // storage permission.
                onToolClick(view);
                break;
            case R.id.share_cancel_iv:
                prepareExit(true);
                break;
            case R.id.share_next_tv:
                logEditEvent(imgInfo, EditEvent.TAP_NEXT);
                prepareExit(true);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isAnimating) {
                return true;
            }
            if (super.onKeyDown(keyCode, event)) {
                return true;
            }
            if (messageDialog != null && messageDialog.isShowing()) {
                return true;
            }
            if (purchasePopup != null && purchasePopup.isShowing()) {
                purchasePopup.dismiss();
                return true;
            }
            if (weekCardPopup != null && weekCardPopup.isShowing()) {
                weekCardPopup.dismiss();
                return true;
            }
            if (!this.exitBlocked && !this.isLocked) {
                if (this.popupWindow != null && this.popupWindow.isShowing()) {
                    this.popupWindow.dismiss();
                    return true;
                }
                prepareExit(true);
                return true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (pathView != null) pathView.releaseCache();
    }

    @Override
    public void onDestroy() {
        AdManager.destroy();
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        if (this.dialogPopup != null) {
            this.dialogPopup.dismiss();
        }
        if (this.brushTimer != null) {
            this.brushTimer.cancel();
            this.brushTimer = null;
        }
        if (this.autoChangeImageView != null) {
            this.autoChangeImageView.release();
        }
        if (this.colorPathAnimator != null) {
            this.colorPathAnimator.dispose();
            this.colorPathAnimator = null;
        }
        if (this.timerTask != null) {
            this.timerTask.dispose();
        }
        if (this.pendingDisposable != null) {
            this.pendingDisposable.dispose();
        }
        if (pathView != null) {
            pathView.release();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.brushTimer != null) {
            pathView.pauseTool();
            this.brushResumePending = true;
            // Cleared so the one-second check and the buttons treat the screen as idle while it is
            // paused.
            this.isAnimating = false;
            this.brushTimer.cancel();
            this.brushTimer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            for (int i = 0; i < permissions.length; i++) {
                String str = permissions[i];
                if (str.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 0 is PackageManager.PERMISSION_GRANTED.
                    if (grantResults[i] == 0) {
                        if (this.exportAsVideo) {
                            handleShareClick();
                        } else {
                            onShareClick();
                        }
                    } else if (Build.VERSION.SDK_INT >= 23) {
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (this.snackbar == null) {
                                // Duration 0 is Snackbar.LENGTH_LONG. The snackbar is created once
                                // and reused.
                                this.snackbar = Snackbar.make(this.editTotalLayout, com.calvofen.by.number.paint.ly.pixel.art.cn.R.string.save_permission, 0);
                                this.snackbar.setAction(com.calvofen.by.number.paint.ly.pixel.art.cn.R.string.share_setting, view -> openAppSettings(view));
                            }
                            this.snackbar.show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        PaintByNumberApplication.startupChecked = true;
        this.pendingFlag = true;
        if (this.brushResumePending) {
            splashAllowed = true;
            this.brushResumePending = false;
            this.brushTimer = new CountDownTimer((long) (this.brushView.getSweepAngleRatio() * this.brushDurationSeconds * 1000.0F), 50L) {
                @Override
                public void onFinish() {
                    getBrushTool(NewToolPathActivity.this).setSweepAngle(1.0f);
                    // setRewardButtonVisible(false) calls resetBrushTool(false), which restores
                    // the counts, the brush icon and the unlocked canvas.
                    NewToolPathActivity.setRewardButtonVisible(NewToolPathActivity.this, false);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // The sweep follows the remaining milliseconds divided by getBrushDurationSeconds(...)
                    // × 1000, so it shrinks toward zero as the timer runs out.
                    getBrushTool(NewToolPathActivity.this).setSweepAngle(((float) millisUntilFinished) / (NewToolPathActivity.getBrushDurationSeconds(NewToolPathActivity.this) * 1000));
                }
            };
            if (this.findToolLottie != null) {
                // The find tool shows its no-ad icon while the brush runs, as startBrushAnimation
                // also sets.
                this.findToolLottie.setImageResource(com.calvofen.by.number.paint.ly.pixel.art.cn.R.drawable.icon_tool_find_noad);
            }
            if (this.pathView != null) {
                this.pathView.setLockCanvas(true);
                this.pathView.resumeTool();
            }
            this.isAnimating = true;
            this.brushTimer.start();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.pendingFlag) {
            loadPathViewThen(null);
        }
    }

    /**
     * Recounts progress after a fill with colour index color. Every painted path adds to
     * paintedCount, but only entries for color get their painted counts rebuilt, and index ends at
     * the last matching entry. A finished removable colour in a list of more than one waits for a
     * layout pass and the gift animation. Otherwise progress updates, and completion is checked
     * after the item change animation.
     */
    public void onColorFilled(int color) {
        this.paintedCount = 0;
        this.colorComplete = false;
        if (pathView.getSvgEntity() != null && this.colorList != null && this.colorListView != null && this.colorAdapter != null) {
            for (int i = 0; i < this.colorList.size(); i++) {
                if (this.colorList.get(i).getColorIndex() == color) {
                    // The counts for this colour are zeroed first and rebuilt by the loop below.
                    this.colorList.get(i).setPaintedCount(0);
                }
            }
            int index = -1;
            this.paintedCount = 0;
            int i = 0;
            while (i < pathView.getSvgEntity().getPaths().size()) {
                SvgPath svgPath = (SvgPath) pathView.getSvgEntity().getPaths().get(i);
                if (svgPath != null && svgPath.isPainted()) {
                    this.paintedCount++;
                    if (svgPath.getColorIndex() == color && this.colorList != null) {
                        for (int j = 0; j < this.colorList.size(); j++) {
                            SvgDocument.BlockEntry colorEntry = this.colorList.get(j);
                            if (colorEntry.getColorIndex() == svgPath.getColorIndex()) {
                                colorEntry.setPaintedCount(colorEntry.getPaintedCount() + 1);
                                if (colorEntry.getTotalCount() == colorEntry.getPaintedCount()) {
                                    this.colorComplete = true;
                                }
                                index = j;
                            }
                        }
                    }
                }
                i++;
            }
            if (index >= 0 && this.colorList.size() > index) {
                // Removal path: scrolling to the entry triggers a layout, and onLayoutChanged then
                // plays the gift animation for animIndex.
                if (this.colorList.size() != 1 && this.colorList.get(index).isRemovable() && colorList.get(index).getPaintedCount() == colorList.get(index).getTotalCount()) {
                    this.colorListView.setAnimationIng(true);
                    this.animatingColor = true;
                    this.animIndex = index;
                    this.colorListLayoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                    this.colorListView.addOnLayoutChangeListener(this.colorListLayoutListener);
                    this.colorAdapter.setAnimEnabled(false);
                    this.colorListView.scrollToPosition(index);
                } else {
                    resetRewardTipSeconds();
                    updatePaintProgress();
                    this.colorAdapter.notifyItemChanged(index);
                    RecyclerView.ItemAnimator itemAnimator = this.colorListView.getItemAnimator();
                    if (itemAnimator != null) {
                        // inflateEditorViews sets the change duration to 0, so this normally runs
                        // on the next message.
                        this.handler.postDelayed(() -> checkPaintComplete(), itemAnimator.getChangeDuration());
                    }
                }
            }
        }
    }

    // Scales and centers the picture in the space between the top bar and the color list.
    public void fitPathToView() {
        // Until the list has children its size is not settled, so the fit is posted to the list
        // again.
        if (this.colorListView.getChildCount() == 0) {
            this.colorListView.post(this::fitPathToView);
            return;
        }
        // The picture area runs from 16 dp below the back button down to the top of the colour
        // list and ad.
        int top = this.backButton.getHeight() + AppUtils.dp2px(context, 16.0f);
        int bottom = 0;
        if (this.adContainer != null) {
            bottom = this.adContainer.getHeight();
        }
        int bottom2 = this.colorListView.getPaddingBottom() + this.colorListView.getHeight() + bottom;
        float marginPx = (float) AppUtils.dp2px(context, 10.0f);
        float containerHeight = (float) (this.screenHeight - top - bottom2);
        float containerWidth = ((float) this.screenWidth) - (marginPx * 2.0f);
        float f = this.pathView.svgSize;
        // scale fits the svgSize square into the area, and the vertical offset centres its height
        // scaled by canvasHeight/canvasWidth. Example: screen 1080 × 2160, back 120 + 48 gives top
        // 168; list and ad take 450, leaving height 1542 and width 1080 − 60 = 1020. svgSize 500
        // gives scale min(2.04, 3.08) = 2.04, a drawn height of 1020 and a top offset of 168 + 261
        // = 429.
        float scale = Math.min(containerWidth / f, containerHeight / f);
        float w = this.canvasHeight;
        pathView.initLayout(this.screenWidth, this.screenHeight, w / this.canvasWidth, scale, marginPx, ((float) top) + ((containerHeight - f * scale * w / this.canvasWidth) / 2.0f), containerWidth, containerHeight);
    }

    @Override
    public int getLayoutResId() {
        return com.calvofen.by.number.paint.ly.pixel.art.cn.R.layout.activity_edit;
    }

    public void selectDisLike() {
        releaseAdContainer();
    }

    /**
     * Ends the picture. It locks the path view and marks it finished, hides the editing UI,
     * records first-finish and finish statistics, and starts the finish animation. With audio and
     * a 1000 ms delay it uses the audio finish frame. Otherwise message 101 follows the animation
     * and opens the share fragment.
     */
    public void finishPicture(long delay) {
        this.isAnimating = false;
        this.finishing = true;
        if (this.adLoaderA != null) {
            this.adLoaderA.dispose();
        }
        // First finish ever: logs the new-user period end and may turn on the rate window. This
        // happens once, since the flag is stored.
        if (!AppPreferences.getIsFirstFinish(this)) {
            AppPreferences.setIsFirstFinish(this, true);
            if ((this.isNewUserSession && AppPreferences.getNewUser220Type() == 1) || AppPreferences.getNewUser220Type() == 3) {
                EventUtils.logEvent(this, "newuser_period_done");
            }
            if (ChannelUtils.isOtherChannel(this)) {
                AppPreferences.setShowRateUsWindow(this, true);
            }
            AppUtils.trackEvent("3irac8");
        }
        if (this.promotionIcon != null) {
            this.promotionIcon.setVisibility(View.GONE);
        }
        if (this.hintPopupLottie != null) {
            this.hintPopupLottie.setVisibility(View.GONE);
        }
        if (this.storeLottie != null) {
            this.storeLottie.pauseAnimation();
        }
        findViewById(com.calvofen.by.number.paint.ly.pixel.art.cn.R.id.bg_bottom_white).setVisibility(View.GONE);
        hideViews(this.giftTimeDownText, this.giftStarLottie, this.giftIdleLayout, this.giftMoveLayout, this.scaleView, this.colorListView, this.arcBottomBgIv, this.progressView, this.toolLayout2, this.toolLayout, this.recommendIcon);
        if (this.rootLayout != null) {
            this.rootLayout.setVisibility(View.GONE);
        }
        // firstpic_done is logged only when the editor was entered and the path view had not been
        // finished before.
        if (this.firstPicPending && !isFirstTime()) {
            if (pathView != null && !pathView.hasBeenFinished()) {
                EventUtils.logEventWithParams(this, "firstpic_done", EventUtils.buildPicParams(this.imgInfo, "play_duration", Math.round((System.currentTimeMillis() - this.startTime) / 1000.0F), "pic_progress", Math.round(((float) this.paintedCount) / this.totalPaintCount * 100.0F)));
            }
        }
        // Finish statistics count only pictures whose isPainted value was not 2 when they were
        // loaded.
        if (this.isLoaded) {
            if (pathView != null) {
                logEditEvent(this.imgInfo, EditEvent.FINISH_PIC);
            }

            EventUtils.logPicFinishDuration(Math.round((System.currentTimeMillis() - this.startTime) / 1000.0F), this.imgInfo.getEnterLocation());
            if (userProperty != null) {
                CountPrefs.setTemplateFinishedCount(CountPrefs.getTemplateFinishedCount() + 1);
                userProperty.setPic_finished(userProperty.getPic_finished() + 1);
                EventUtils.setUserProperty(this, "pic_finished", userProperty.getPic_finished());
                EventUtils.reportPicFinishedCount(userProperty.getPic_finished());
                EventUtils.reportFinish();
            }
            if (AppPreferences.getBestWeekWindow() && AppPreferences.getBestWeekWindowFinish()) {
                AppPreferences.setBestWeekWindowFinish(false);
                EventBus.getDefault().post(new MessageEvent<>(1005, "popview_2"));
            }
        }
        if (appInfo != null) {
            appInfo.setFinishTemplatePaintCount(appInfo.getFinishTemplatePaintCount() + 1);
        }
        resetAutoHideTimer(delay);
        if (pathView != null) {
            pathView.setLockCanvas(true);
            pathView.setIsFinish(true);
        }
        // A delay other than 1000, such as the 0 that onSvgLoaded passes for an already finished
        // picture, takes the plain path.
        if (!this.hasTintedContent || delay != 1000L) {
            if (pathView != null) {
                pathView.playFinishAnim(delay, false);
            }
            // Message 101 arrives delay + 50 ms later, after the animation.
            sendDelayedMessage(delay);
            return;
        }
        hideViews(this.backButton);
        hideViews(this.helpButton);
        if (pathView != null) {
            pathView.playFinishAnim(delay, true);
        }
        showViewWithAnimation(this.animFrame, delay);
        this.handler.postDelayed(() -> startFlashLottie(), delay);
    }

    /**
     * Purchase result: 0 is success, 2 is cancelled, anything else failed. Total spend adds the
     * real price truncated to int, so 6.99 adds 6.
     */
    public void onPayCallback(int resultCode) {
        switch (resultCode) {
            case 0:
                LogUtils.log("CJY==", "支付成功");
                AppPreferences.setUserTotalSpend(this, AppPreferences.getUserTotalSpend(this) + (int) currentPurchase.getPurchaseRealPrice());

                AppUtils.reportPurchase(this, currentPurchase);

                EventUtils.logPurchaseEvent(this, "purchase_success", currentPurchase);
                handlePurchaseSuccess(currentPurchase);
                break;
            case 2:
                EventUtils.logPurchaseEvent(this, "purchase_cancel", currentPurchase);
                break;
            default:
                EventUtils.logPurchaseEvent(this, "purchase_failed", currentPurchase);
        }
    }

    /**
     * Plays the find-tool animation. "color" events always play; other events play only when no
     * hints are left. hintPlayed drops calls until the current run ends. repeatCount counts extra
     * plays, so 1 plays twice.
     */
    public void playHintAnim(String eventType, int repeatCount) {
        LogUtils.log("CJY==edit Hint Tool", "onAnimTrigger==" + eventType + "==" + this.hintPlayed);
        if (this.findToolLottie == null) {
            return;
        }
        if (!"color".equalsIgnoreCase(eventType) && this.editHintCount != 0) {
            return;
        }
        if (this.hintPlayed) {
            return;
        }
        this.hintPlayed = true;
        this.findToolLottie.setRepeatCount(repeatCount);
        this.findToolLottie.removeAllAnimatorListeners();
        this.findToolLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                NewToolPathActivity.setHintPlayed(NewToolPathActivity.this, false);
            }
        });
        this.findToolLottie.playAnimation();
    }

    /**
     * Adds one bubble for each non-empty audio clip near point. The first is lifted two heights
     * and the second one height, and each plays its own clip index.
     */
    public void onAudioBubble(PointF point) {
        if (this.hintBlocked) {
            return;
        }
        if (point == null) {
            return;
        }

        // first audio clip
        if (!TextUtils.isEmpty(this.imgInfo.getAudio1())) {
            Drawable audioDrawable = getResources().getDrawable(com.calvofen.by.number.paint.ly.pixel.art.cn.R.drawable.share_audio);
            Drawable iconDrawable = getResources().getDrawable(com.calvofen.by.number.paint.ly.pixel.art.cn.R.drawable.icon_1);
            this.editTotalLayout.addView(createShareBubble(point, audioDrawable, iconDrawable, 2, getAudioByIndex(this.imgInfo, 0), 1));
        }

        // second audio clip
        if (!TextUtils.isEmpty(this.imgInfo.getAudio2())) {
            Drawable audioDrawable = getResources().getDrawable(com.calvofen.by.number.paint.ly.pixel.art.cn.R.drawable.share_audio);
            Drawable iconDrawable = getResources().getDrawable(com.calvofen.by.number.paint.ly.pixel.art.cn.R.drawable.icon_2);
            RelativeLayout bubble2 = createShareBubble(point, audioDrawable, iconDrawable, 1, getAudioByIndex(this.imgInfo, 1), 2);
            this.editTotalLayout.addView(bubble2);
        }
    }

    private void onNoOp() {
    }

    public void showBottomViews(LinearLayout toolView, View toolIcon, AutofitTextView titleView, TextView counterView, LottieAnimationView animationView, View actionView) {
        setupToolAnimation(toolView, toolIcon, titleView, counterView, animationView, actionView);
    }

    /**
     * For the watermark reward only, switches the popup to its retry state: spinner hidden, retry
     * label and failure text shown.
     */
    private void showRetryState() {
        if (rewardCategory == RewardCategory.WATER_MARK) {
            if (loadingBar != null)
                loadingBar.setVisibility(View.GONE);
            if (counterText != null) {
                counterText.setText(getString(R.string.retry));
                counterText.setVisibility(View.VISIBLE);
            }
            if (hintCountText != null) {
                hintCountText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns with nothing changed if tipSuccessLayout, tipSuccessText or tipSuccessIcon is null. An
     * toolType of 1 also needs findToolBonusText, and 3 needs giftTimeDownText. Any other value updates only
     * tipSuccessText.
     */
    private void showAddHint(int amount) {
        if (tipSuccessLayout == null || tipSuccessText == null || tipSuccessIcon == null) {
            return;
        }
        // Common part
        tipSuccessText.setText(getString(R.string.add_hint, amount));

        // Differentiated parts
        if (toolType == 1) {
            findToolBonusText.setText(getString(R.string.add_hint, amount));
            tipSuccessIcon.setImageResource(R.drawable.icon_tip_success_find);
        } else if (toolType == 3) {
            giftTimeDownText.setText(getString(R.string.add_hint, amount));
            tipSuccessIcon.setImageResource(R.drawable.icon_tip_success_brush);
        }

        // Common part
        tipLayoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onPathLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);

        // Common part
        if (tipX == 0.0f) {
            // With tipX at zero, placement is left to onPathLayoutChange on the next
            // layout pass. Otherwise tipX and tipY are used as the stored X and
            // Y.
            tipSuccessLayout.addOnLayoutChangeListener(tipLayoutListener);
        } else {
            // The tip is reused after playToolFlyAnimation shrank it to 0.1, so its scale is
            // restored here before it flies again.
            tipSuccessLayout.setX(tipX);
            tipSuccessLayout.setY(tipY);
            tipSuccessLayout.setScaleX(1.0f);
            tipSuccessLayout.setScaleY(1.0f);
            playToolFlyAnimation(tipSuccessLayout);
        }
        // Common part
        tipSuccessLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Pulses the view between 90% and 100% of its size around its centre, one second each way,
     * forever.
     */
    private void startPulseAnimation(View view2) {
        if (view2 == null) return;
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f,
                1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setDuration(1000);
        view2.startAnimation(scaleAnimation);
    }

    /**
     * hintConfig 1 and 2 pick the find and brush files; any other value picks the generic gift
     * file.
     */
    private String getInAnimationFile() {
        switch (hintConfig) {
            case 1:
                return "find_in.json";
            case 2:
                return "brush_in.json";
            default:
                return "lottie_gift_enter.json";
        }
    }

    /**
     * Slides the audio finish frame up over 300 ms and starts the wave 170 ms later.
     */
    private void showAnimFrame() {
        showViewWithAnimation(animFrame, 300L);
        if (audioFinishWaveView != null) {
            handler.postDelayed(() -> startFlashLottie(), 170L);
        }
    }

    /**
     * Message 101: stops the brush without restoring the counts, then opens the share fragment
     * through message 137.
     */
    private void resetToolAndNotify() {
        resetBrushTool(true);
        handler.sendEmptyMessage(137);
    }

    private String getPlayAnimationFile() {
        switch (hintConfig) {
            case 1:
                return "find_play.json";
            case 2:
                return "brush_play.json";
            default:
                return "lottie_gift_display.json";
        }
    }

    /**
     * For theme pictures, fills in the intro's backgrounds, texts and colours, fades it in, then
     * runs animateThemeSkip. Other pictures hide the intro.
     */
    private void initThemeIntroduce() {

        themeIntroLayout = findViewById(R.id.rl_theme_introduce);

        boolean isMainTheme = getIntent().getBooleanExtra("type_theme", false);

        if (isMainTheme) {
            ImageView topBg = findViewById(R.id.iv_theme_bg_top);
            ImageView bottomBg = findViewById(R.id.iv_theme_bg_bottom);

            // Each background takes half of screenWidth. For example, 1920 gives 960 each.
            topBg.getLayoutParams().height = screenWidth / 2;
            bottomBg.getLayoutParams().height = screenWidth / 2;

            if (!TextUtils.isEmpty(imgInfo.getIntroduceBg_top())) {
                Glide.with(this).load(UrlUtils.getFullUrl(imgInfo.getIntroduceBg_top())).into(topBg);
            }

            if (!TextUtils.isEmpty(imgInfo.getIntroduceBg_bottom())) {
                Glide.with(this).load(UrlUtils.getFullUrl(imgInfo.getIntroduceBg_bottom())).into(bottomBg);
            }

            // An empty click listener makes the intro consume taps, so the editor below gets none.
            themeIntroLayout.setOnClickListener(v -> {
            });
            try {
                // A colour string that fails to parse is ignored; the layout keeps its background
                // and the text stays white.
                themeIntroLayout.setBackgroundColor(Color.parseColor("#" + imgInfo.getIntroduceBg_color()));
            } catch (Exception ignored) {
            }

            AutofitTextView themeTitle = findViewById(R.id.theme_title);
            TextView themeDescription = findViewById(R.id.theme_detail);
            LinearLayout skipLayout = findViewById(R.id.ll_theme_skip);
            TextView skipText = findViewById(R.id.tv_theme_skip);
            View audioLayout = findViewById(R.id.ll_theme_audio);
            ImageView audioIcon = findViewById(R.id.audio_info_icon_iv);
            TextView audioText = findViewById(R.id.audio_info_text_tv);

            int textColor = Color.WHITE;
            try {
                if (!TextUtils.isEmpty(imgInfo.getContentColor())) {
                    textColor = Color.parseColor("#" + imgInfo.getContentColor());
                }
            } catch (Exception ignored) {
            }

            if (hasTintedContent) {
                // The audio badge's background has to be a GradientDrawable; its 1 dp stroke takes
                // the text colour.
                GradientDrawable gradientDrawable = (GradientDrawable) audioLayout.getBackground();
                gradientDrawable.setStroke(AppUtils.dp2px(this, 1.0f), textColor);

                DrawableCompat.setTint(audioIcon.getDrawable(), textColor);
                audioText.setTextColor(textColor);
            }

            LottieAnimationView skipAnim = findViewById(R.id.lottie_skip);

            SkipClickListener skipClickListener = new SkipClickListener(this, skipLayout, audioLayout,
                    themeTitle, themeDescription, skipAnim);

            skipLayout.setOnClickListener(skipClickListener);

            themeTitle.setText(imgInfo.getTitle());
            themeDescription.setText(imgInfo.getIntroduce());
            themeDescription.setTextColor(textColor);
            themeTitle.setTextColor(textColor);
            skipText.setTextColor(textColor);

            AlphaAnimation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnim.setDuration(300);
            themeIntroLayout.setAnimation(fadeInAnim);

            themeIntroLayout.setVisibility(View.VISIBLE);
            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A "black" button colour selects the black skip animation in
                    // animateThemeSkip.
                    boolean isWhiteBg = "black".equalsIgnoreCase(imgInfo.getContinue_btn_color());
                    animateToolViews(NewToolPathActivity.this, audioLayout, themeTitle,
                            themeDescription, skipLayout, skipAnim, isWhiteBg);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            themeIntroLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Collects audio URLs in order: audio1, audio2, then each comma-separated name in audios
     * prefixed with audioDomain. audios is skipped when there is no domain. For example, audios
     * "a.mp3,b.mp3" with domain "d/" adds "d/a.mp3" and "d/b.mp3".
     */
    private String[] getAudioUrls(ImgInfo info) {
        List<String> urls = new LinkedList<>();
        String audio1 = info.getAudio1();
        String audio2 = info.getAudio2();
        String batchAudio = info.getAudios();

        if (!TextUtils.isEmpty(audio1)) {
            urls.add(audio1);
        }
        if (!TextUtils.isEmpty(audio2)) {
            urls.add(audio2);
        }
        if (!TextUtils.isEmpty(batchAudio)) {
            String domain = info.getAudioDomain();
            if (!TextUtils.isEmpty(domain)) {
                if (batchAudio.contains(",")) {
                    String[] split = batchAudio.split(",");
                    for (String s : split) {
                        urls.add(domain + s);
                    }
                } else {
                    urls.add(domain + batchAudio);
                }
            }
        }
        return urls.toArray(new String[0]);
    }

    /**
     * Removes the tool guide fragment, hides its container and shows the help button again.
     */
    private void hideGuideFragment() {
        if (helpButton != null) {
            helpButton.setVisibility(View.VISIBLE);
        }
        if (guidePopWindow != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(guidePopWindow)
                    .commitAllowingStateLoss();
            guidePopWindow = null;
        }
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Refreshes a tool's label: 1 for the find tool, 3 for the brush. A count of zero or less is
     * set to 0 and the label shows the ad text. For the find tool, the hint animation also plays
     * once.
     */
    private void updateToolModeCount(int toolMode) {
        LogUtils.debug("toolMode=" + toolMode);
        switch (toolMode) {
            case 1:
                if (editHintCount > 0) {
                    if (findToolLottie != null && findToolCountText != null) {
                        findToolLottie.setAnimation("hint_tool_anim.json");
                        findToolCountText.setText(String.valueOf(editHintCount));
                    }
                } else {
                    editHintCount = 0;
                    if (findToolLottie != null && findToolCountText != null) {
                        findToolCountText.setText(getString(R.string.light_ad));
                        findToolLottie.setAnimation("hint_tool_anim.json");
                        playHintAnim("edit", 0);
                    }
                }
                break;
            case 3:
                if (toolBrushCount > 0) {
                    if (brushView != null && brushCountText != null) {
                        brushView.setBackgroundResource(R.drawable.icon_tool_brush);
                        brushCountText.setText(String.valueOf(toolBrushCount));
                    }
                } else {
                    toolBrushCount = 0;
                    if (brushView != null && brushCountText != null) {
                        brushView.setBackgroundResource(R.drawable.icon_tool_brush);
                        brushCountText.setText(getString(R.string.light_ad));
                    }
                }
                break;
        }
    }

    /**
     * Index 0 gives the first clip and any other index the second, unless useAudioList routes the
     * call to AppUtils.getAudioUrl.
     */
    private String getAudioByIndex(ImgInfo info, int pos) {
        if (useAudioList) {
            return AppUtils.getAudioUrl(info, pos);
        } else if (pos == 0) {
            return info.getAudio1();
        } else {
            return info.getAudio2();
        }
    }

    /**
     * Clears and collapses the ad container and drops the reference. Later ad callbacks and
     * fitPathToView then see no container.
     */
    private void releaseAdContainer() {
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.getLayoutParams().height = 0;
            adContainer = null;
        }
    }

    private void fadeOutViews(View view1, View view2) {
        fadeOut(view1, 300L);
    }

    /**
     * Restores full alpha and scale that earlier animations may have changed. recommendIcon
     * visibility is left as it is. All four views must already be bound.
     */
    private void resetViewsVisible() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setAlpha(1.0f);
        backButton.setScaleX(1.0f);
        backButton.setScaleY(1.0f);

        progressView.setVisibility(View.VISIBLE);
        progressView.setAlpha(1.0f);
        progressView.setScaleX(1.0f);
        progressView.setScaleY(1.0f);

        toolLayout.setVisibility(View.VISIBLE);
        toolLayout.setAlpha(1.0f);
        toolLayout.setScaleX(1.0f);
        toolLayout.setScaleY(1.0f);

        recommendIcon.setAlpha(1.0f);
        recommendIcon.setScaleX(1.0f);
        recommendIcon.setScaleY(1.0f);
    }

    /**
     * Shows the loading view and hides the error view, so a retry through initData starts from the
     * loading state.
     */
    private void switchContainer() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (alternateLayout != null) {
            alternateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Decides the banner area. New-user test types 1 and 3 leave it untouched before the first
     * finish. Restricted channels and special users get height 0. Otherwise it is 50 dp high and
     * either shows the rotating image view, created once, or hides the banner.
     */
    private void updateAdBannerVisibility() {
        if (adEnabled && !AppPreferences.getIsFirstFinish(this)) {
            if (AppPreferences.getNewUser220Type() == 1
                    || AppPreferences.getNewUser220Type() == 3) {
                return;
            }
        }
        if (ChannelUtils.isChannelRestricted(this)) {
            if (adContainer != null) {
                adContainer.getLayoutParams().height = 0;
                return;
            }
        }
        if (AppPreferences.getSpecialUser(this)) {
            if (adContainer != null) {
                adContainer.getLayoutParams().height = 0;
                return;
            }
        }
        if (adContainer != null) {
            adContainer.getLayoutParams().height = AppUtils.dp2px(this, 50.0f);
        }
        if (AppPreferences.getPalmistryPicShow(this)) {
            if (autoChangeImageView == null) {
                autoChangeImageView = new AutoChangeSourceImageView(this);
                autoChangeImageView.start();
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(autoChangeImageView);
                }
            }
        } else {
            hideAdBanner();
            AppUtils.trackEvent("1mshab");
        }
    }

    /**
     * Animates the brush icon with a looping frame drawable built once: six frames of 200 ms, so
     * one cycle takes 1.2 s.
     */
    private void startBrushAnimation() {
        if (findToolLottie == null || brushView == null) {
            return;
        }
        findToolLottie.setImageResource(R.drawable.icon_tool_find_noad);
        if (animationDrawable == null) {
            animationDrawable = new AnimationDrawable();
            int[] brushDrawables = {
                    R.drawable.tool_brush_act,
                    R.drawable.tool_brush_act1,
                    R.drawable.tool_brush_act2,
                    R.drawable.tool_brush_act3,
                    R.drawable.tool_brush_act4,
                    R.drawable.tool_brush_act5,
                    R.drawable.tool_brush_act6
            };
            // only the first six frames are played
            for (int i = 0; i < 6; i++) {
                Drawable frame = getResources().getDrawable(brushDrawables[i]);
                animationDrawable.addFrame(frame, 200);
            }
            animationDrawable.setOneShot(false);
        }
        brushView.setBackground(animationDrawable);
        animationDrawable.start();
    }

    /**
     * Inflates the editor layout and binds its views. The pathViewStub check makes it run only
     * once, even when a retry calls initData again. It also sets up the colour list, hint counts,
     * store entry and promotion icon.
     */
    private void inflateEditorViews() {
        if (pathViewStub == null) {
            redPacketUrl = AppPreferences.getEditRedPacketUrl(this);
            pathViewStub = findViewById(R.id.vs_path_view);
            pathViewStub.inflate();
            longPressViewStub = findViewById(R.id.long_press_vs);
            animFrame = findViewById(R.id.audio_pic_finish_fl);
            animFrame.setOnClickListener(this);
            audioFinishWaveView = findViewById(R.id.audio_pic_finish_wave_lottie);
            scaleView = findViewById(R.id.iv_scale_picture);
            scaleView.setOnClickListener(() -> toggleZoom());

            adContainer = findViewById(R.id.banner_ad_rl);
            toolLayout2 = findViewById(R.id.cl_tool);
            giftTimeDownText = findViewById(R.id.tv_gift_time_down);
            giftStarLottie = findViewById(R.id.lottie_gift_star);
            giftOpenLottie = findViewById(R.id.lottie_gift_reward_1);
            giftMoveLayout = findViewById(R.id.lottie_gift_move_vg);
            giftMoveLayout.setOnClickListener(this);
            giftCountText = findViewById(R.id.lottie_gift_move_num_tv);
            giftRecoverView = findViewById(R.id.lottie_gift_reward_1_recover);
            giftRewardLottie = findViewById(R.id.lottie_gift_reward);
            giftIdleLayout = findViewById(R.id.lottie_gift_idle_vg);
            giftNumTv = findViewById(R.id.lottie_gift_num_tv);
            arcBottomBgIv = findViewById(R.id.iv_arc_bottom_bg);
            findToolLottie = findViewById(R.id.iv_tool_find);
            brushView = findViewById(R.id.iv_tool_brush);
            giftIdleLayout.setOnClickListener(this);
            findToolLottie.setOnClickListener(this);
            brushView.setOnClickListener(this);
            findToolCountText = findViewById(R.id.tv_tool_find_num);
            brushCountText = findViewById(R.id.tv_tool_brush_num);
            noAdHintText = findViewById(R.id.tv_no_ad_hint);
            findToolBonusText = findViewById(R.id.tv_tool_find_hint_num);
            brushToolBonusText = findViewById(R.id.tv_tool_brush_hint_num);

            // The rounded typeface for the bonus labels is loaded from the app's assets.
            Typeface fontType = Typeface.createFromAsset(getAssets(), "Arial Rounded Bold.ttf");
            findToolBonusText.setTypeface(fontType);
            brushToolBonusText.setTypeface(fontType);

            initPopupHintAnimation();

            DialogHelper dialogHelper = NewToolPathActivity.this.dialogHelper;
            if (dialogHelper != null) {
                dialogHelper.init();
            }

            editStoreIv = findViewById(R.id.edit_store_iv);
            editStoreLayout = findViewById(R.id.edit_store_rl);
            // On disabled or restricted channels storeLottie is never assigned. That is why
            // onEnterEditor null-checks it before starting it.
            if (ChannelUtils.isDisabled() || ChannelUtils.isChannelRestricted(this)) {
                editStoreLayout.setVisibility(View.GONE);
            } else {
                storeLottie = findViewById(R.id.store_lottie);
                startPulseAnimation(editStoreIv);
            }
            toolLayout = findViewById(R.id.edit_store_ll);

            editStoreIv.setOnClickListener(this);

            editTotalLayout = findViewById(R.id.edit_total_layout);

            pathView = findViewById(R.id.path_view);
            pathView.setIsColorTexture(isColorTexture);
            // Special users and restricted channels are treated as subscribed by the path view
            // from the start.
            if (AppPreferences.getSpecialUser(this)) {
                pathView.setUserSubscription(true);
            } else if (ChannelUtils.isChannelRestricted(this)) {
                pathView.setUserSubscription(true);
            }

            colorListView = findViewById(R.id.svg_color_list_view);
            if (colorListView.getItemAnimator() != null) {
                // With a zero change duration, the delayed posts keyed to getChangeDuration run on
                // the next message.
                colorListView.getItemAnimator().setChangeDuration(0);
            }
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            colorListView.setLayoutManager(layoutManager);
            colorList = new ArrayList<>();
            // colorList is handed to the adapter; onSvgLoaded fills this list later and notifies
            // the adapter.
            colorAdapter = new AdapterSelectPaintColor(colorList, hintConfig);
            SkinImageView skinToolView = findViewById(R.id.skin_tool);
            SkinHelper.getInstance().addSkinSupports(this, skinToolView, colorAdapter);
            colorAdapter.setOnItemChildClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
            colorAdapter.setListener(this);
            colorAdapter.setColorAnimCallback(new ColorAnimCallback() {
                @Override
                public void onAnimStart() {
                    getColorListView(NewToolPathActivity.this).setAnimationIng(true);
                }

                @Override
                public void onAnimEnd() {
                }

                @Override
                public void onProgress(int i, int i2) {
                    updateProgress(NewToolPathActivity.this, i, i2);
                }
            });

            colorListView.setAdapter(colorAdapter);
            if (ChannelUtils.isChannelRestricted(this)) {
                findToolCountText.setVisibility(View.GONE);
            } else {
                findToolCountText.setVisibility(View.VISIBLE);
            }

            tipSuccessLayout = findViewById(R.id.ll_tip_success);
            tipSuccessText = findViewById(R.id.tv_tip_success_num);
            tipSuccessIcon = findViewById(R.id.iv_tip_success);

            // The hint counts need findToolCountText and brushCountText, which are bound above.
            initHintCounts();
            recommendIcon = findViewById(R.id.recommend_iv);
            progressView = findViewById(R.id.paint_progress);
            // picFlag is the intent's pic_flag extra, read in initViews.
            boolean showPromotion = ReminderPrefs.isPromotionEnabled(this, picFlag);
            boolean isThemeEnabled = GameConfigSpf.isThemeEnabled(picFlag);
            if (showPromotion) {
                playAnimFile = "";
                hintFile = ReminderPrefs.getPromotionIconUrl(this);
            }
            // The story theme is checked last, so its link and icon win when both apply.
            if (isThemeEnabled) {
                playAnimFile = GameConfigSpf.getStoryEditFloatIconDownLoadUrl();
                hintFile = GameConfigSpf.getStoryEditFloatIconUrl();
            }

            promotionIcon = findViewById(R.id.promotion_iv);
            if (showPromotion || isThemeEnabled) {
                promotionIcon.setVisibility(View.VISIBLE);
                promotionIcon.setOnClickListener(this);
                Glide.with(this).load(hintFile).into(promotionIcon);
                ReminderPrefs.reportEvent(this, "float_icon", picFlag);
            } else {
                promotionIcon.setVisibility(View.GONE);
            }

            if (ActivationUtils.isMickeyEnabled() && ActivationUtils.isMickeyEntryVisible()) {
                recommendIcon.setVisibility(View.GONE);
                rootLayout = findViewById(R.id.rl_mickey_enter);
                rootLayout.setVisibility(View.VISIBLE);
                shopSaleAnimView = findViewById(R.id.lottie_mickey_task_hint);
                shopSaleAnimView.setAnimation("mickey_reward_hint.json");
                mickeyGifView = findViewById(R.id.gif_mickey);
                mickeyGifView.setOnClickListener(view -> onEditButtonClick(view));
                ImageView iv_mickey_dot = findViewById(R.id.iv_mickey_dot);
                iv_mickey_dot.setVisibility(ActivationUtils.hasMickeyDot() ? View.VISIBLE : View.GONE);
                updateMickeyGif();
            }

            if (getIntent().getBooleanExtra("type_theme_mickey", false) && ActivationUtils.isMickeyThemeOpen()) {
                rootLayout = findViewById(R.id.rl_mickey_enter);
                rootLayout.setVisibility(View.VISIBLE);
                LottieAnimationView shopAnimView = findViewById(R.id.iv_enter_shop);
                shopAnimView.setVisibility(View.VISIBLE);
                shopAnimView.setAnimation("lottie_mickey_shop.json");
                shopAnimView.setRepeatCount(-1);
                shopAnimView.playAnimation();
                shopAnimView.setOnClickListener(view -> onToolShopClick(view));
            }
        }
    }

    public static void runDeferredAction(NewToolPathActivity activity) {
        activity.calculateNextGiftPosition();
    }

    /**
     * Locks the tool layout against further taps, starts hiding the intro, and may queue the guide
     * hint.
     */
    private void setupToolAnimation(LinearLayout toolLayout, View toolIcon, AutofitTextView toolText, TextView toolName, LottieAnimationView toolLottie, View toolCircle) {
        toolLayout.setClickable(false);
        animateHideTopViews(toolIcon, toolText, toolName, toolLayout, toolLottie);
        if (guideShown) {
            NewToolPathActivity.this.guideShown = false;
            if (editHintCount == 0 && AdManager.isGuideEnabled(NewToolPathActivity.this)) {
                NewToolPathActivity.this.handler.sendEmptyMessageDelayed(189, 3000L);
            }
        }
    }

    /**
     * Starts the brush: marks isAnimating, locks and pauses the canvas, then startBrushTimer uses
     * one brush and starts the countdown.
     */
    private void lockCanvasForEdit() {
        isAnimating = true;
        if (pathView != null) {
            pathView.setLockCanvas(true);
            pathView.pauseDrawing();
        }
        startBrushTimer();
    }

    public static void applyToolReward(NewToolPathActivity activity, int count, int index, boolean z) {
        activity.applyToolReward(count, index, z);
    }

    /**
     * Prepares the hint popup: centred and hardware-rendered. It is not clickable until
     * showLottieView shows it, and becomes unclickable again when the animation ends.
     */
    private void initPopupHintAnimation() {
        hintPopupLottie = findViewById(R.id.popup_hint_animation_view);
        hintPopupLottie.setOnClickListener(this);
        hintPopupLottie.setClickable(false);
        hintPopupLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getHintPopupLottie(NewToolPathActivity.this).setClickable(false);
            }
        });
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hintPopupLottie.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        hintPopupLottie.setLayoutParams(layoutParams);
        hintPopupLottie.setAnimation("popup_hint_2.json");
        hintPopupLottie.setRenderMode(RenderMode.HARDWARE);
        hintPopupLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getHintPopupLottie(NewToolPathActivity.this).setClickable(false);
            }
        });
    }

    public static RewardCategory setRewardCategory(NewToolPathActivity activity, RewardCategory category) {
        activity.rewardCategory = category;
        return category;
    }

    /**
     * Loads the picture's SVG. A cached file is parsed on an io thread. Otherwise, after a storage
     * check, the file is downloaded, saved and parsed by prepareVideo. Both paths end either in
     * onSvgLoaded or in the error view with a toast and a crash report.
     */
    private void loadSvgFromInfo(ImgInfo imgInfo) {
        if (imgInfo != null) {
            isColorTexture = AppUtils.isColorTexture(imgInfo);
            if (getIntent().getBooleanExtra("type_theme", false)) {
                // Theme pictures decide texture by a leading "t" in their name.
                isColorTexture = NewToolPathActivity.this.imgInfo.getName().startsWith("t");
            }
            lastAdTime = System.currentTimeMillis();
            if (AppUtils.isSvgCached(imageName, isColorTexture)) {
                // parse the local svg file off the main thread
                Observable.just(imageName).map(path -> loadSvgEntity(path)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SvgDocument>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                setLoadDisposable(NewToolPathActivity.this, d);
                            }

                            @Override
                            public void onNext(SvgDocument entity) {
                                onSvgLoaded(NewToolPathActivity.this, entity);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A cached file that fails to parse is deleted, so the next
                                // attempt downloads it again.
                                File file = new File(AppUtils.getSvgFilePath(imageName, isWaiting(NewToolPathActivity.this)));
                                if (file.exists()) {
                                    file.delete();
                                }
                                onSharePanelShow(NewToolPathActivity.this);
                                AppUtils.showToastRes(R.string.pares_svg_err);
                                CrashReport.postCatchedException(e);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                return;
            }
            // Without enough storage, the error view and the storage dialog appear and nothing is
            // downloaded.
            if (AppUtils.isStorageInsufficient(3)) {
                showSharePanel();
                showStorageFullDialog();
                return;
            }
            // download the svg content and parse it from the response stream
            ApiClient.getInstance().downloadFile(imgInfo.getContentUrl()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(responseBody -> responseBody.byteStream())
                    .map(p -> prepareVideo(p))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SvgDocument>() {

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            setLoadDisposable(NewToolPathActivity.this, d);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onNext(SvgDocument entity) {
                            onSvgLoaded(NewToolPathActivity.this, entity);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log(e.getMessage());
                            onSharePanelShow(NewToolPathActivity.this);
                            AppUtils.showToastRes(R.string.pares_svg_err);
                            CrashReport.postCatchedException(e);
                        }
                    });
        }
    }

    private void onToolStateChanged(boolean z) {
        resetBrushTool(z);
    }

    /**
     * Enters painting. It starts the autosave, shows the views and records startTime, which ends
     * isFirstTime. It then saves the template and fits the picture after layout. It also schedules
     * the red packet icon and hint, sets the banner, and plays the first audio clip when the
     * picture has audio.
     */
    private void onEnterEditor() {
        startAutoPaint();
        resetViewsVisible();
        if (userProperty == null) {
            userProperty = GreenDaoUtils.queryUserPropertyBean();
        }
        showViews(toolLayout, scaleView, adContainer, colorListView);

        if (storeLottie != null) {
            storeLottie.playAnimation();
        }
        isLoading = false;
        pathView.setHavePaint(false);
        // The one-second reward-tip check does not run on the excluded channels.
        if (!(ChannelUtils.isToufangChannel(this) || ChannelUtils.isChannelRestricted(this))) {
            startPeriodicCheck();
        }

        if (imgInfo != null) {
            startTime = System.currentTimeMillis();
            logEditEvent(imgInfo, EditEvent.ENTER_EDITOR);
            // The template is written back to the database right after it is marked.
            imgInfo.setIsSubscriptionUsed(1);
            GreenDaoUtils.updateTemplate(imgInfo);
        }
        exitBlocked = false;
        editTotalLayout.post(() -> fitPathToView());
        if (AppPreferences.getShowRecommendImg(this)) {
            if (ChannelUtils.isOtherChannel(this)) {
                // The configured seconds are turned into ms for message 175.
                handler.sendEmptyMessageDelayed(175, (AppPreferences.getEditRedPacketShowTime(this) * 1000));
            } else {
                recommendIcon.setVisibility(View.GONE);
            }
        } else {
            recommendIcon.setVisibility(View.GONE);
        }

        if (pathView != null) {
            pathView.setIsFinish(false);
        }
        updateAdBannerVisibility();
        if (!guideShown && editHintCount == 0 && AdManager.isGuideEnabled(this)) {
            handler.sendEmptyMessageDelayed(189, 3000L);
        }

        if (hasTintedContent) {
            soundPlayer.play(getAudioByIndex(imgInfo, 0), null);
        }
        // 65 dp offset used by scrollToPosition after a long press.
        amount = AppUtils.dp2px(NewToolPathActivity.this, 65.0f);
        // Pending only when the palette has at least the configured number of colours and the
        // toast was never shown (index 0).
        longPressToastPending = colorAdapter.getData().size() >= GameConfigSpf.getShowLongPressToastColorNum() && GameConfigSpf.getLongPressSelColorIndex() == 0;
    }

    public static void logEditEvent(NewToolPathActivity activity, ImgInfo info, EditEvent event) {
        activity.logEditEvent(info, event);
    }

    /**
     * Decides how many tool gifts this picture hands out, then puts the first on a random colour
     * among the first six. A stored count of 0 that was never fixed is reset to -1 once. A count
     * of -1 is then derived from totalPaintCount: up to 100 gives 0, up to 200 gives 1, up to 500
     * gives 2, and more gives 3, so 350 blocks give 2.
     */
    private void initToolGifts() {
        if (imgInfo != null && imgInfo.getToolGiftCount() == 0 && !imgInfo.getFixToolGiftCount()) {
            imgInfo.setFixToolGiftCount(true);
            imgInfo.setToolGiftCount(-1);
        }

        if (imgInfo != null && imgInfo.getToolGiftCount() == -1) {
            // the gift count grows with the number of blocks to paint
            if (totalPaintCount <= 100) {
                giftCount = 0;
            } else if (totalPaintCount <= 200) {
                giftCount = 1;
            } else if (totalPaintCount <= 500) {
                giftCount = 2;
            } else {
                giftCount = 3;
            }
            imgInfo.setToolGiftCount(giftCount);
        } else if (imgInfo != null) {
            giftCount = imgInfo.getToolGiftCount();
        }

        LogUtils.log("礼物数量:" + giftCount);

        // Restricted channels get no gifts.
        if (ChannelUtils.isChannelRestricted(this)) {
            giftCount = 0;
        }
        if (giftCount > 0) {
            if (colorList != null && colorList.size() > 0) {
                Random random = new Random();
                int index;
                // The gift row is random among the first min(size, 6) colours, so 4 colours give a
                // row from 0 to 3.
                if (colorList.size() < 6) {
                    index = random.nextInt(colorList.size());
                } else {
                    index = random.nextInt(6);
                }

                if (colorAdapter != null) {
                    logEditEvent(imgInfo, EditEvent.TOOL_GIFT_ACTIVE);
                    colorAdapter.setGiftIndex(index);
                }
            }
        }
    }

    /**
     * Spends one gift and starts its countdown. Over 60000 ms the text uses mm:ss with one-second
     * ticks, otherwise ss:SS with 100 ms ticks. When the countdown ends, the text and gift slide
     * left and hide. After the gift delay a new gift is placed, unless the screen is paused.
     */
    private void startCountdown() {
        // The decrement happens before the timer starts, so a gift counts as spent as soon as it
        // shows.
        int remaining = --giftCount;

        // 同步当前剩余次数到 imgInfo
        ImgInfo info = this.imgInfo;
        if (info != null) {
            info.setToolGiftCount(remaining);
        }

        int interval;
        if (giftDurationMillis > 60000L) {
            dateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
            interval = 1000;
        } else {
            dateFormat = new SimpleDateFormat("ss:SS", Locale.getDefault());
            interval = 100;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(giftDurationMillis, interval) {
            private void startDeferredLoadIfActive() {
                NewToolPathActivity activity = NewToolPathActivity.this;
                // No new gift is placed while the activity is paused.
                if (!activity.paused) {
                    NewToolPathActivity.calculateNextGiftPosition(activity);
                }
            }

            @Override
            public void onFinish() {
                if (NewToolPathActivity.getCountdownText(NewToolPathActivity.this) != null
                        && NewToolPathActivity.getGiftIdleLayout(NewToolPathActivity.this) != null) {
                    // The text and the gift slide different distances: 68 dp and 86 dp to the
                    // left, over 300 ms.
                    int textOffset = AppUtils.dpToPx(AppUtils.getContext(), 68.0F);
                    int footerOffset = AppUtils.dpToPx(AppUtils.getContext(), 86.0F);

                    // 两个控件都只在X轴向左移动，Y轴保持不变
                    TranslateAnimation animText = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, -textOffset,
                            Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0f
                    );
                    animText.setDuration(300);
                    animText.setFillAfter(false);

                    TranslateAnimation animFooter = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, -footerOffset,
                            Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0f
                    );
                    animFooter.setDuration(300);
                    animFooter.setFillAfter(false);

                    // 动画完成后隐藏所有控件
                    animFooter.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (NewToolPathActivity.getCountdownText(NewToolPathActivity.this) != null
                                    && NewToolPathActivity.getGiftIdleLayout(NewToolPathActivity.this) != null) {
                                NewToolPathActivity.getGiftRewardLottie(NewToolPathActivity.this).cancelAnimation();
                                NewToolPathActivity.getCountdownText(NewToolPathActivity.this).setVisibility(View.GONE);
                                NewToolPathActivity.getGiftIdleLayout(NewToolPathActivity.this).setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });

                    NewToolPathActivity.getCountdownText(NewToolPathActivity.this).startAnimation(animText);
                    NewToolPathActivity.getGiftIdleLayout(NewToolPathActivity.this).startAnimation(animFooter);

                    if (handler != null) {
                        handler.postDelayed(() -> startDeferredLoadIfActive(), AppPreferences.getShowToolGiftDelay() * 1000);
                    }
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                NewToolPathActivity.getCountdownText(NewToolPathActivity.this)
                        .setText(NewToolPathActivity.getDateFormat(NewToolPathActivity.this).format(millisUntilFinished));
            }
        }.start();
    }

    /**
     * Inflates the share panel once and binds its buttons. The social row shows only outside theme
     * and story mode, for community type 1 with the share button turned on.
     */
    private void initShareViews() {
        if (shareViewStub == null) {
            ViewStub vs = shareViewStub = findViewById(R.id.share_vs);
            if (isStoryMode) {
                // The layout resource must be set before inflate, which replaces the stub.
                vs.setLayoutResource(R.layout.story_share);
            }
            shareViewStub.inflate();
        }

        if (isStoryMode) {
            refreshStoryVoiceViews();
        }

        shareCancelImageView = findViewById(R.id.share_cancel_iv);
        shareCancelImageView.setOnClickListener(this);
        shareTotalView = findViewById(R.id.share_total_rl);
        shareTotalView.setOnClickListener(this);
        menuIcon = shareTotalView.findViewById(R.id.iv_save);
        localShareImageView = shareTotalView.findViewById(R.id.iv_share_local);
        douyinImageView = shareTotalView.findViewById(R.id.iv_share_douyin);
        socialImageView = shareTotalView.findViewById(R.id.iv_social);
        hintTextView = shareTotalView.findViewById(R.id.tv_save);
        socialText = shareTotalView.findViewById(R.id.tv_social);

        shareTotalView.findViewById(R.id.rl_save).setOnClickListener(this);
        shareTotalView.findViewById(R.id.rl_share_local).setOnClickListener(this);
        shareTotalView.findViewById(R.id.rl_share_douyin).setOnClickListener(this);
        shareTotalView.findViewById(R.id.share_next_tv).setOnClickListener(this);

        View rl_social = shareTotalView.findViewById(R.id.rl_social);
        int userCommunityType2 = SocialPrefs.getUserCommunityType();
        if (getIntent().getBooleanExtra("type_theme", false) || isStoryMode) {
            rl_social.setVisibility(View.GONE);
        } else {
            if (userCommunityType2 == 1 && SocialPrefs.getShowShareBtn()) {
                rl_social.setVisibility(View.VISIBLE);
                rl_social.setOnClickListener(this);
            } else {
                rl_social.setVisibility(View.GONE);
            }
        }
    }

    public static void showRewardVideoAd(NewToolPathActivity activity, String str) {
        activity.showRewardVideoAd(str);
    }

    /**
     * Loads the hint and brush counts from appInfo and labels both tools; counts of zero or less
     * show the ad label. The find tool becomes the default tool type.
     */
    private void initHintCounts() {
        PainByNumberInfoBean infoBean = appInfo;
        if (infoBean != null) {
            editHintCount = infoBean.getEditHintCount();
            toolBrushCount = appInfo.getToolBrushCount();
        }

        if (editHintCount <= 0) {
            updateToolModeCount(1);
        } else {
            findToolCountText.setText(String.valueOf(editHintCount));
        }

        if (toolBrushCount <= 0) {
            updateToolModeCount(3);
        } else {
            brushCountText.setText(String.valueOf(toolBrushCount));
        }

        setToolType(1);
    }

    /**
     * Shares the finished picture as a community topic. It posts the picture name (event 1015) and
     * a SocialEventBean with the topic link (event 1024), then closes the editor.
     */
    private void shareTopicToSocial() {
        String shareUrl = SocialEventHelper.getShareUrl2() + "/#/topic/6?module_id=" + imgInfo.getName()
                + "&pic_share=http://cdn.example/resource/app/complete/" + imgInfo.getName() + "_ok.jpg";
        try {
            LogUtils.log("LOG==social==share", shareUrl);
            EventBus.getDefault().post(new MessageEvent<>(1015, imgInfo.getName()));
            EventBus.getDefault().post(new MessageEvent<>(1024, new SocialEventBean(shareUrl, 4, imgInfo.getName())));
            finish();
        } catch (Exception e) {
            LogUtils.log("LOG==social==share", e.getMessage());
        }
    }

    /**
     * Shows the idle gift with "+editGiftCount" and loops its animation from the start. It fades
     * in the countdown and starts it, which spends one gift. On a first show, every start of the
     * animation also resets the flying gift to its anchor and hides it.
     */
    private void showRewardAnimation(boolean isFirstShow) {
        ViewGroup layout = this.giftIdleLayout;
        if (layout != null && giftRecoverView != null && giftMoveLayout != null) {
            layout.setVisibility(View.VISIBLE);
            giftNumTv.setText(String.format("+%s", editGiftCount));

            // 设置动画：无限循环，从头重播
            giftRewardLottie.setAnimation(getPlayAnimationFile());
            giftRewardLottie.setRepeatCount(-1);
            // Repeat mode 1 is ValueAnimator.RESTART.
            giftRewardLottie.setRepeatMode(1);
            if (isFirstShow) {
                giftRewardLottie.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        int[] targetLocation = new int[2];
                        getGiftTargetView(NewToolPathActivity.this).getLocationInWindow(targetLocation);
                        // 重置图标位置
                        getRewardLayout(NewToolPathActivity.this).setScaleX(1f);
                        getRewardLayout(NewToolPathActivity.this).setScaleY(1f);
                        getRewardLayout(NewToolPathActivity.this).setX(targetLocation[0]);
                        getRewardLayout(NewToolPathActivity.this).setY(targetLocation[1]);
                        getFlyingGiftLottie(NewToolPathActivity.this).cancelAnimation();
                        getRewardLayout(NewToolPathActivity.this).clearAnimation();
                        getRewardLayout(NewToolPathActivity.this).setVisibility(View.INVISIBLE);
                    }
                });
            }
            giftRewardLottie.playAnimation();
            fadeIn(giftTimeDownText, 200L);
            startCountdown();
        }
    }

    public static boolean setPendingFlag(NewToolPathActivity activity, boolean z) {
        activity.pendingFlag = z;
        return z;
    }

    /**
     * Reads the gift time (seconds to ms), gift count and brush time from preferences. It then
     * randomizes hintConfig and brushConfig, replacing the 1 set here.
     */
    private void loadTimerConfig() {
        giftDurationMillis = AppPreferences.getEditGiftShowTime(this) * 1000;
        hintConfig = 1;
        editGiftCount = AppPreferences.getEditGiftCount(this);
        brushDurationSeconds = AppPreferences.getBrushUseTime();
        randomizeToolConfig();
    }

    public static boolean isRemotePic(NewToolPathActivity activity) {
        return activity.isRemotePic;
    }

    /**
     * Posts the picture name (1015) and the file path in a SocialEventBean (1025), then closes the
     * editor.
     */
    private void shareToSocialFile(String filePath) {
        try {
            LogUtils.log("LOG==social==share", filePath);
            EventBus.getDefault().post(new MessageEvent<>(1015, imgInfo.getName()));
            EventBus.getDefault().post(new MessageEvent<>(1025, new SocialEventBean(filePath, 5)));
            finish();
        } catch (Exception e) {
            LogUtils.log("LOG==social==share", e.getMessage());
        }
    }

    /**
     * Saves progress on a background thread first; the topic share runs on the main thread
     * afterwards.
     */
    private void shareTopicAsync() {
        loadPathViewThen(this::shareTopicToSocial);
    }

    public static ImageView getHelpButton(NewToolPathActivity activity) {
        return activity.helpButton;
    }

    private void shareFileAsync(String filePath) {
        loadPathViewThen(() -> shareToSocialFile(filePath));
    }

    public static int getPaintedCount(NewToolPathActivity activity) {
        return activity.paintedCount;
    }

    /**
     * Chains three lottie stages on one icon. voice_in plays once, and at its end voice_play loops
     * while the clip plays. When the clip finishes, voice_out plays and the icon goes back to
     * voice_in at frame 0.
     */
    private void playVoiceAnimation(LottieDrawable voiceDrawable, ImageView imageView, String folderName, String fileName, LottieComposition composition) {
        voiceDrawable.setComposition(composition);
        voiceDrawable.setRepeatCount(0);
        imageView.setImageDrawable(voiceDrawable);
        voiceDrawable.addAnimatorListener(new AnimatorListenerAdapter() {
            // 播放结束动画，结束后恢复原来的图标
            private void playOutAnimation(LottieDrawable outDrawable, LottieDrawable restoreDrawable, ImageView targetView, LottieComposition outComposition) {
                outDrawable.setComposition(outComposition);
                outDrawable.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        restoreDrawable.setFrame(0);
                        targetView.setImageDrawable(restoreDrawable);
                    }
                });
                targetView.setImageDrawable(outDrawable);
                outDrawable.start();
            }

            private void loadVoiceOut(String folder, LottieDrawable outDrawable, LottieDrawable restoreDrawable, ImageView targetView, MediaPlayer mediaPlayer) {
                LottieCompositionFactory.fromAsset(NewToolPathActivity.this, folder + "/voice_out.json")
                        .addListener(outComposition -> playOutAnimation(outDrawable, restoreDrawable, targetView, outComposition));
            }

            // 循环播放语音动画并播放语音音频
            private void playVoiceLoop(ImageView targetView, String voiceFile, String folder, LottieDrawable restoreDrawable, LottieComposition playComposition) {
                LottieDrawable playLoopDrawable = new LottieDrawable();
                playLoopDrawable.setComposition(playComposition);
                playLoopDrawable.setRepeatCount(-1);
                targetView.setImageDrawable(playLoopDrawable);
                playLoopDrawable.start();

                LottieDrawable outAnimDrawable = new LottieDrawable();
                outAnimDrawable.cancelAnimation();

                soundPlayer.playVoice(voiceFile, mediaPlayer -> loadVoiceOut(folder, outAnimDrawable, restoreDrawable, targetView, mediaPlayer));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LottieCompositionFactory.fromAsset(NewToolPathActivity.this, folderName + "/voice_play.json")
                        .addListener(playComposition -> playVoiceLoop(imageView, fileName, folderName, voiceDrawable, playComposition));
            }
        });
    }

    /**
     * Leaves the editor. It logs the first-picture and quit events, cancels the gift timer and
     * listeners, and closes the watermark popup. It then routes by intent: story themes go to the
     * story screen, other themes return result 112, type_finish just finishes, and the rest open
     * the template screen.
     */
    private void exitEditor(boolean isBackPressed) {
        if (firstPicPending && imgInfo != null && !isFirstTime()) {
            if (pathView != null) {
                if (!pathView.isCompleted()) {
                    EventUtils.trackEvent(this, "firstpic_undone", EventUtils.buildEventParams(
                            imgInfo,
                            "play_duration", Math.round((float) (System.currentTimeMillis() - startTime) / 1000),
                            "pic_progress", Math.round((float) paintedCount / totalPaintCount * 100)
                    ));
                }
                EventUtils.trackEventValue(this, "firstpic_done", pathView.isCompleted() ? "y" : "n");
            }
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (activeDisposable != null) {
            activeDisposable.dispose();
        }

        if (finishing) {
            logEditEvent(imgInfo, EditEvent.QUIT_SHARING);
        } else {
            logEditEvent(imgInfo, EditEvent.QUIT_EDITOR);
        }

        // 清理资源
        if (hintPopupLottie != null) {
            hintPopupLottie.removeAllAnimatorListeners();
        }
        if (colorAdapter != null) {
            colorAdapter.setListener(null);
        }
        if (storeLottie != null) {
            storeLottie.pauseAnimation();
            storeLottie.removeAllAnimatorListeners();
        }
        if (adContainer != null) adContainer.removeAllViews();

        dismissWatermarkPopup();
        // 跳转
        if (getIntent().getBooleanExtra("type_theme", false)) {
            if (isStoryMode) {
                Intent intent = new Intent(NewToolPathActivity.this, StoryActivity.class);
                if (imgInfo != null && pathView != null) {
                    intent.putExtra("show_back_interstitial_ad", isBackPressed);
                    intent.putExtra("svg_path", imgInfo.getName());
                    // The colour-changed flag is sticky: once set, it is passed on every later
                    // exit.
                    if (enterWithReward || pathView.hasColorChanges() || isUndoUsed || isRemotePic) {
                        changeTemplateColor = true;
                    }
                    if (changeTemplateColor) {
                        intent.putExtra("change_template_color", true);
                    }
                }
                startActivity(intent);
                finish();
            } else {
                TemplateLayout.isTablet = true;
                setResult(112);
                finish();
            }
        } else if (getIntent().getBooleanExtra("type_finish", false)) {
            finish();
        } else {
            Intent intent = new Intent(NewToolPathActivity.this, TemplateActivity.class);
            if (imgInfo != null && pathView != null) {
                // On this route, entries from social do not ask for the back interstitial.
                intent.putExtra("show_back_interstitial_ad", enterWithSocial ? false : isBackPressed);
                intent.putExtra("svg_path", imgInfo.getName());
                if (enterWithReward || pathView.hasColorChanges() || isUndoUsed || isRemotePic) {
                    changeTemplateColor = true;
                }
                if (changeTemplateColor) {
                    intent.putExtra("change_template_color", true);
                }
            }
            startActivity(intent);
            finish();
        }
    }

    public static int getTotalCount(NewToolPathActivity activity) {
        return activity.totalPaintCount;
    }

    /**
     * Selects colour pathId in both the path view and the adapter; -2 is ignored. The adapter's
     * previous position is saved so both the old and the new row redraw.
     */
    private void selectPaintColor(int pathId, int position) {
        if (pathId != -2) {
            if (pathView != null && pathView.getSelectPathId() != pathId) {
                pathView.setSelectPathId(pathId);
                pathView.invalidate();
            }
            if (colorAdapter != null && colorAdapter.getSelectedPathId() != pathId) {
                colorAdapter.setSelectedPathId(pathId);
                colorAdapter.setLastPosition(colorAdapter.getSelectedPosition());
                colorAdapter.setSelectedPosition(position);
                colorAdapter.notifyItemChanged(colorAdapter.getSelectedPosition());
                colorAdapter.notifyItemChanged(colorAdapter.getLastPosition());
            }
        }
    }

    /**
     * 播放跳过引导动画
     */
    private void animateThemeSkip(View widget, View rl_story, View rl_theme, LinearLayout changeContainer,
                                  LottieAnimationView loading, boolean isDarkTheme) {

        // All four animators share these two holders: fade in while rising 40 px, over 1000 ms.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.f, 1f);
        PropertyValuesHolder transY = PropertyValuesHolder.ofFloat("translationY", 40f, 0f);
        ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(rl_story, alpha, transY)
                .setDuration(1000);
        ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(rl_theme, alpha, transY)
                .setDuration(1000);
        ObjectAnimator anim3 = ObjectAnimator.ofPropertyValuesHolder(changeContainer, alpha, transY)
                .setDuration(1000);
        ObjectAnimator anim4 = hasTintedContent ? ObjectAnimator.ofPropertyValuesHolder(widget, alpha, transY) : null;
        if (anim4 != null) anim4.setDuration(1000);

        anim3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                loading.setAnimation(isDarkTheme ? "lottie_theme_skip_black.json" : "lottie_theme_skip_white.json");
                loading.playAnimation();
            }
        });

        AnimatorSet set = new AnimatorSet();
        if (anim4 == null) {
            // All the after() calls attach to anim3, so anim1 and anim2 start together and anim3
            // begins when both have ended, about 1000 ms in. The 300 ms delay is shorter, so it
            // adds nothing.
            set.play(anim3).after(300).after(anim2).after(anim1);
        } else {
            // Here with(anim3) makes anim3 start together with anim4, and both follow anim1 and
            // anim2: the first pair runs 0–1000 ms, the second 1000–2000 ms.
            set.play(anim4).after(300).with(anim3).after(anim2).after(anim1);
        }
        set.start();
    }

    public static io.reactivex.disposables.Disposable setPendingDisposable(NewToolPathActivity activity, io.reactivex.disposables.Disposable disposable) {
        activity.pendingDisposable = disposable;
        return disposable;
    }

    /**
     * Audio button tap. It ignores taps within 300 ms of the last one and taps while the player is
     * blocked, then logs and starts the in-animation that leads to the voice clip.
     */
    private void onFinishClick(int buttonId, LottieDrawable drawable, View button) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastActionTime <= 300) {
            return;
        }
        lastActionTime = currentTime;
        if (soundPlayer.isBlocked()) {
            return;
        }
        EventUtils.trackEditAction(this, imgInfo, buttonId, "finish");
        drawable.start();
    }

    /**
     * Flips zoom from the path view's state and swaps the button's icon and mode to match.
     */
    private void toggleZoom() {
        EventUtils.trackEvent(this, "tap_zoom");
        if (pathView != null) {
            if (pathView.isZoomedIn()) {
                scaleView.setMode(true);
                scaleView.setImageResource(R.drawable.path_scale_enlarge_state);
                pathView.zoomIn();
            } else {
                scaleView.setMode(false);
                scaleView.setImageResource(R.drawable.path_scale_reduce_state);
                pathView.zoomOut();
            }
        }
    }

    /**
     * Stops the brush and clears isAnimating. With keepState false it also refreshes both tool
     * labels, resets the brush icon and the paint tool, unlocks the canvas and reselects the
     * adapter's colour.
     */
    private void resetBrushTool(boolean keepState) {
        if (!keepState) {
            updateToolModeCount(3);
            updateToolModeCount(1);

            brushView.setBackgroundResource(R.drawable.icon_tool_brush);

            if (pathView != null && colorAdapter != null) {
                pathView.resetPaint();
                pathView.setLockCanvas(false);
                pathView.setSelectPathId(colorAdapter.getSelectedPathId());
                pathView.invalidate();
            }
        }

        stopBrushTimer();
        isAnimating = false;
    }

    public static boolean isThemeSkipEnabled(NewToolPathActivity activity) {
        return activity.hasTintedContent;
    }

    public static int getToolType(NewToolPathActivity activity) {
        return activity.toolType;
    }

    /**
     * Builds the editor state from a parsed document: canvas size, block totals and finished
     * counts for each colour, the visible colour list and the starting selection. A document with
     * no unfinished colour is finished at once. Nothing happens once the activity is destroyed.
     */
    private void onSvgLoaded(SvgDocument document) {
        if (!isDestroyed()) {
            // onEnterEditor runs before the document is applied.
            onEnterEditor();
            hideLoadingView();
            pathView.setPaintListener(this);
            if (document != null && document.getPaths() != null) {
                canvasWidth = document.getWidth();
                canvasHeight = document.getHeight();
                if (AppUtils.isTextureImage(imgInfo)) {
                    document.setTexture(true);
                }
                pathView.setSvgEntity(document);
                pathView.setIsAudioPic(isAudioPic);
                pathView.setImgInfo(imgInfo);
                colorCountMap = document.getColorCountMap();
                ArrayList<SvgDocument.BlockEntry> list = new ArrayList<>();
                // 每种颜色的色块总数
                for (int index = 0; index < document.getBlocks().size(); index++) {
                    int colorId = ((SvgDocument.BlockEntry) document.getBlocks().get(index)).getColorId();
                    // Each colour's block total is added to totalPaintCount and stored on its
                    // entry.
                    if (colorCountMap.containsKey(colorId)) {
                        int count = colorCountMap.get(colorId).intValue();
                        totalPaintCount += count;
                        ((SvgDocument.BlockEntry) document.getBlocks().get(index)).setBlockCount(count);
                    }
                }
                // 减去已填色的色块，得到每种颜色剩余数量
                for (int index = 0; index < document.getPaths().size(); index++) {
                    int colorId = ((SvgPath) document.getPaths().get(index)).getColorId();
                    // Each path already painted counts toward paintedCount and lowers its colour's
                    // remaining count.
                    if (colorCountMap.containsKey(colorId) && ((SvgPath) document.getPaths().get(index)).isPainted()) {
                        int count = colorCountMap.get(colorId).intValue();
                        paintedCount++;
                        colorCountMap.put(colorId, count - 1);
                    }
                }
                // 只保留还有未填色块的颜色，颜色id从1开始
                int colorId;
                // Example: remaining counts {1:5, 2:0, 3:2} keep entries 0 and 2 and drop entry 1.
                // An entry with 8 blocks and 5 remaining gets 3 finished.
                for (int index = 0; index < colorCountMap.size(); index = colorId) {
                    colorId = index + 1;
                    if (colorCountMap.containsKey(colorId) && colorCountMap.get(colorId).intValue() > 0) {
                        ((SvgDocument.BlockEntry) document.getBlocks().get(index)).setFinishedCount(
                                ((SvgDocument.BlockEntry) document.getBlocks().get(index)).getBlockCount()
                                        - colorCountMap.get(colorId).intValue());
                        list.add((SvgDocument.BlockEntry) document.getBlocks().get(index));
                    }
                }
                colorList.clear();
                colorList.addAll(list);
                // The first remaining colour is selected in both the adapter and the path view.
                if (list.size() > 0) {
                    int firstColorId = list.get(0).getColorId();
                    colorAdapter.setSelectPosition(0);
                    colorAdapter.setPrePosition(0);
                    colorAdapter.setSelectColorId(firstColorId);
                    colorAdapter.notifyDataSetChanged();
                    refreshColorList();
                    if (document.getColorCountMap() != null) {
                        colorCountMap = document.getColorCountMap();
                        pathView.setSelectPathId(firstColorId);
                    }
                    UserPropertyBean property = userProperty;
                    if (property != null) {
                        property.setPic_opened(property.getPic_opened() + 1);
                        EventUtils.setUserProperty(context, "pic_opened", userProperty.getPic_opened());
                    }
                    isSvgLoading = false;
                    initToolGifts();
                } else {
                    // No unfinished colour: the picture is finished straight away, with no delay.
                    finishPicture(0L);
                }
                updatePaintProgress();
                pathView.setLockCanvas(false);
                pathView.invalidate();
                // First paint: the flag is cleared and the tool guide shown.
                if (AppPreferences.getFirstPaint(this)) {
                    AppPreferences.setFirstPaint(this, false);
                    showToolGuide(false);
                }
                LogUtils.info("endtime=" + (System.currentTimeMillis() - loadStartTime));
            } else {
                AppUtils.showToast(com.calvofen.by.number.paint.ly.pixel.art.cn.R.string.pares_svg_err);
            }
        }
    }

    /**
     * Records where the bottom layout settled, removes the tip listener and flies the layout to
     * its tool.
     */
    private void onBottomLayoutChanged(View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        bottomLayoutX = view.getX();
        bottomLayoutY = view.getY();
        editTotalLayout.removeOnLayoutChangeListener(tipLayoutListener);
        playToolFlyAnimation(editTotalLayout);
    }

    /**
     * rewardTipSeconds is reset only when a fill timer existed.
     */
    private void stopColorFillTimer() {
        Disposable disposable = colorFillAnimator;
        if (disposable != null) {
            disposable.dispose();
            rewardTipSeconds = 0;
        }
    }

    /**
     * Hides the loading view and shows the content layout, when each is bound.
     */
    private void showContent() {
        ConstraintLayout loading = this.loadingView;
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
        ConstraintLayout content = this.contentLayout;
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps editor events to analytics names with the picture's parameters; a null picture logs
     * nothing. FINISH_PIC and QUIT_EDITOR also send the seconds since entry, rounded (95.4 s gives
     * 95), and are skipped when the editor was never entered. QUIT_EDITOR adds progress in
     * percent: 37 of 120 gives 31.
     */
    private void logEditEvent(ImgInfo info, EditEvent event) {
        if (info != null) {
            switch (event) {
                case LONG_PRESS:
                    EventUtils.logEvent(this, "LongTap", EventUtils.buildParams(info));
                    break;
                case TAP_SOCIAL:
                    EventUtils.logEvent(this, "tap_social", EventUtils.buildParams(info));
                    break;
                case TAP_WAND:
                    EventUtils.logEvent(this, "tap_wand", EventUtils.buildParams(info));
                    break;
                case TAP_BRUSH:
                    EventUtils.logEvent(this, "tap_brush", EventUtils.buildParams(info));
                    break;
                case ENTER_EDITOR:
                    EventUtils.logEvent(this, "enter_editor", EventUtils.buildParams(info));
                    break;
                case FINISH_PIC:
                    if (isFirstTime()) {
                        break;
                    }
                    EventUtils.logEvent(this, "finish_pic",
                            EventUtils.buildParams(info, "play_duration", Math.round((System.currentTimeMillis() - startTime) / 1000.0F)));
                    break;
                case QUIT_EDITOR:
                    if (isFirstTime()) {
                        break;
                    }
                    EventUtils.logEvent(this, "quit_editor",
                            EventUtils.buildParams(info, "play_duration", Math.round((System.currentTimeMillis() - startTime) / 1000.0F),
                                    "pic_progress", Math.round((float) paintedCount / totalPaintCount * 100.0F)));
                    break;
                case ENTER_SHARING:
                    EventUtils.logEvent(this, "enter_sharing", EventUtils.buildParams(info));
                    break;
                case QUIT_SHARING:
                    EventUtils.logEvent(this, "quit_sharing", EventUtils.buildParams(info));
                    break;
                case TAP_SAVE:
                    EventUtils.logEvent(this, "tap_save", EventUtils.buildParams(info));
                    break;
                case TAP_SHARE:
                    EventUtils.logEvent(this, "tap_share", EventUtils.buildParams(info));
                    break;
                case TAP_NEXT:
                    EventUtils.logEvent(this, "tap_next", EventUtils.buildParams(info));
                    break;
                case TAP_WATERMARK:
                    EventUtils.logEvent(this, "tap_watermark", EventUtils.buildParams(info));
                    break;
                case USE_HINT:
                    EventUtils.logEvent(this, "use_hint", EventUtils.buildParams(info));
                    break;
                case GET_HINT_1:
                    EventUtils.logEvent(this, "get_hint_1", EventUtils.buildParams(info));
                    break;
                case GET_HINT_2:
                    EventUtils.logEvent(this, "get_hint_2", EventUtils.buildParams(info));
                    break;
                case GET_HINT_3:
                    EventUtils.logEvent(this, "get_hint_3", EventUtils.buildParams(info));
                    break;
                case USE_WAND:
                    EventUtils.logEvent(this, "use_wand", EventUtils.buildParams(info));
                    break;
                case GET_WAND:
                    EventUtils.logEvent(this, "get_wand", EventUtils.buildParams(info));
                    break;
                case USE_BRUSH:
                    EventUtils.logEvent(this, "use_brush", EventUtils.buildParams(info));
                    break;
                case GET_BRUSH:
                    EventUtils.logEvent(this, "get_brush", EventUtils.buildParams(info));
                    break;
                case TOOL_GIFT_ACTIVE:
                    EventUtils.logEvent(this, "Toolgift_active", EventUtils.buildParams(info));
                    break;
                case TOOL_GIFT_SHOW:
                    EventUtils.logEvent(this, "Toolgift_show", EventUtils.buildParams(info));
                    break;
                case TOOL_GIFT_TAP:
                    // Gift taps also raise the tap counter in userProperty.
                    addTapGiftCount();
                    EventUtils.logEvent(this, "Toolgift_tap", EventUtils.buildParams(info));
                    break;
                case TOOL_GIFT_POP_SHOW:
                    EventUtils.logEvent(this, "Toolgift_popupshow", EventUtils.buildParams(info));
                    break;
                case TOOL_GIFT_DOUBLE_TAP:
                    EventUtils.logEvent(this, "Toolgift_popup2xtap", EventUtils.buildParams(info));
                    break;
                case GET_WAND_POPUP:
                    EventUtils.logEvent(this, "get_wand_popup", EventUtils.buildParams(info));
                    break;
                case GET_WAND_POPUP_TAP:
                    EventUtils.logEvent(this, "get_wand_popup_tap", EventUtils.buildParams(info));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Looks the picture up by id, then by name when the id finds nothing, and flags remote works.
     * It runs on an io thread, called from initData.
     */
    private ImgInfo loadImgInfo(String imageName, Long id) throws Exception {
        ImgInfo imgInfo = GreenDaoUtils.queryTemplateById(id);
        if (null == imgInfo && !TextUtils.isEmpty(imageName)) {
            imgInfo = GreenDaoUtils.queryTemplate(imageName);
        }
        UserWork userProduction = GreenDaoUtils.queryProductByImgInfo(imgInfo);
        if (null != userProduction && userProduction.isRemotePic) {
            this.isRemotePic = true;
        }
        return imgInfo;
    }

    /**
     * Draws a number from 0 to 99. Below 40 gives hints 1 and brush 2, below 80 gives hints 1 and
     * brush 3, and the rest gives hints 2 and brush 3: 40%, 40% and 20%. The result is pushed into
     * the adapter and the gift popup when they exist.
     */
    private void randomizeToolConfig() {
        int nextInt = new Random().nextInt(100);
        if (nextInt < 40) {
            hintConfig = 1;
            brushConfig = 2;
        } else if (nextInt < 80) {
            hintConfig = 1;
            brushConfig = 3;
        } else {
            hintConfig = 2;
            brushConfig = 3;
        }
        LogUtils.debug("CJY==toolConfig", hintConfig + "==" + brushConfig);
        if (null != colorAdapter) {
            colorAdapter.hintConfig = hintConfig;
        }
        if (null != dialogPopup) {
            dialogPopup.setBrushConfig(brushConfig);
            dialogPopup.setHintConfig(hintConfig);
        }
    }

    /**
     * Logs a reward request under the current category's label and, when isReward, a shown event
     * too. Both gift categories use "tool_gift"; categories not listed log nothing.
     */
    private void recordRewardEvent(boolean isReward) {
        if (this.rewardCategory == RewardCategory.EDIT_COLOR_HINT_LEFT) {
            EventUtils.logRewardRequest(this, "hint_2");
            if (isReward) {
                EventUtils.logRewardShown(this, "hint_2");
            }
        } else if (this.rewardCategory == RewardCategory.TEMPLATE) {
            EventUtils.logRewardRequest(this, "next");
            if (isReward) {
                EventUtils.logRewardShown(this, "next");
            }
        } else if (this.rewardCategory == RewardCategory.WATER_MARK) {
            EventUtils.logRewardRequest(this, "watermark");
            if (isReward) {
                EventUtils.logRewardShown(this, "watermark");
            }
        } else if (this.rewardCategory == RewardCategory.EDIT_COLOR_HINT_TOP) {
            EventUtils.logRewardRequest(this, "hint_1");
            if (isReward) {
                EventUtils.logRewardShown(this, "hint_1");
            }
        } else if (this.rewardCategory == RewardCategory.EDIT_COLOR_HINT_POPUP) {
            EventUtils.logRewardRequest(this, "hint_3");
            if (isReward) {
                EventUtils.logRewardShown(this, "hint_3");
            }
        } else if (this.rewardCategory == RewardCategory.PURCHASE_REWARD) {
            EventUtils.logRewardRequest(this, "hint_4");
            if (isReward) {
                EventUtils.logRewardShown(this, "hint_4");
            }
        } else if (this.rewardCategory == RewardCategory.SHARE_HINT_REPLENISH) {
            EventUtils.logRewardRequest(this, "hint_6");
            if (isReward) {
                EventUtils.logRewardShown(this, "hint_6");
            }
        } else if (this.rewardCategory == RewardCategory.TOOL_BRUSH) {
            EventUtils.logRewardRequest(this, "tool_brush");
            if (isReward) {
                EventUtils.logRewardShown(this, "tool_brush");
            }
        } else if (this.rewardCategory == RewardCategory.PAINT_GIFT) {
            EventUtils.logRewardRequest(this, "tool_gift");
            if (isReward) {
                EventUtils.logRewardShown(this, "tool_gift");
            }
        } else if (this.rewardCategory == RewardCategory.PAINT_GIFT_DOUBLE) {
            EventUtils.logRewardRequest(this, "tool_gift");
            if (isReward) {
                EventUtils.logRewardShown(this, "tool_gift");
            }
        }
    }

    /**
     * Progress in whole percent, truncated: 37 of 120 gives 30. With no blocks, the division gives
     * NaN and the cast gives 0.
     */
    private void updatePaintProgress() {
        if (this.progressView != null) {
            this.progressView.setPaintProgress((int) ((((float) paintedCount) / ((float) totalPaintCount)) * 100.0f));
        }
    }

    private void onResetButtonClick(View view) {
        resetPathView();
    }

    private void addTapGiftCount() {
        UserPropertyBean property = userProperty;
        property.setTapGiftCount(property.getTapGiftCount() + 1);
    }

    /**
     * Vibrates for 15 ms. The service is fetched once, and a failure to get it just skips the
     * vibration.
     */
    private void vibrate() {
        try {
            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService("vibrator");
            }
        } catch (Exception e) {
            // 获取不到震动服务时不震动
        }
        Vibrator current = vibrator;
        if (current != null) {
            current.vibrate(15L);
        }
    }

    /**
     * Taps are ignored while an animation runs or while the color list is scrolling. The
     * long-press toast is shown once, after the first tap that follows longPressToastPending being set.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (isAnimating) {
            return;
        }
        SvgDocument.BlockEntry blockEntry = (SvgDocument.BlockEntry) adapter.getItem(position);
        if (null != blockEntry && pathView != null && colorListView != null) {
            int blockId = blockEntry.getColorId();
            if (colorListView.isScrolling()) {
                return;
            }
            selectPaintColor(blockId, position);
            if (this.longPressToastPending) {
                this.longPressToastPending = false;
                showLongPressToast();
            }
        }
    }

    /**
     * 隐藏广告
     */
    private void hideAdBanner() {
        if (this.adContainer != null) {
            AdManager.hideBanner(this, this.adContainer);
        }
    }

    private void resetRewardTipSeconds() {
        this.rewardTipSeconds = 0;
    }

    private void onEditButtonClick(View view) {
        MickeyActivity.start(context, "button_edit");
    }

    private void onToolShopClick(View view) {
        String url = ActivationUtils.getShopUrl();
        EventUtils.logEvent(this, "taskreward_activity_shop"
                , "location", "edit_" + imgInfo.getName()
                , "url", url
        );
        WebViewActivity.open(context, url);
    }

    /**
     * Scans the file so it shows in the gallery, with runnable passed on to MediaScanner.
     */
    private void scanFileThen(String path, Runnable runnable) {
        mediaScanner.scanFile(path, runnable);
    }

    /**
     * With no hints left, switches the find tool to the ad label and plays the hint animation.
     */
    private void showHintAnimation() {
        if (editHintCount == 0) {
            if (findToolLottie != null && findToolCountText != null) {
                findToolLottie.setAnimation("hint_tool_anim.json");
                findToolCountText.setText(getString(com.calvofen.by.number.paint.ly.pixel.art.cn.R.string.light_ad));
                playHintAnim("edit", 1);
            }
        }
    }

    /**
     * Chooses how the editor starts. An interstitial comes first unless the channel is restricted,
     * the user is special, the entry was a reward, no interstitial is ready or enabled, or this is
     * the first paint. The theme intro then shows before or after it; otherwise the SVG loads
     * directly or after the ad. A null imgInfo starts nothing.
     */
    private void checkEditorFlow() {
        AdManager.preloadInterstitial(this);
        boolean showBanner = !ChannelUtils.isChannelRestricted(this);
        if (AppPreferences.getSpecialUser(this)) {
            showBanner = false;
        }
        if (this.enterWithReward) {
            showBanner = false;
        }
        if (!AdManager.isInterstitialReady(this)) {
            showBanner = false;
        }
        if (!AdManager.isInterstitialEnabled()) {
            showBanner = false;
        }
        if (AppPreferences.getFirstPaint(this)) {
            showBanner = false;
        }

        // guideShown tells the code that runs after the ad to queue the hint animation.
        if (showBanner) {
            this.guideShown = true;
        }
        if (null != this.imgInfo) {
            if (this.imgInfo.getIsShowIntroduce()) {
                this.imgInfo.setIsShowIntroduce(false);
                if (showBanner) {
                    this.isShowingIntroduce = true;
                    // The intro waits for the ad: onAdClosed or message 191 calls
                    // initThemeIntroduce.
                    showInterstitialAd();
                } else {
                    initThemeIntroduce();
                }
            } else if (showBanner) {
                this.isFirstLaunch = true;
                showInterstitialAd();
            } else {
                loadSvgFromInfo(this.imgInfo);
            }
        }
    }

    /**
     * Pays a gift from the tool popup: type 1 adds hints, type 2 adds brushes, and isDouble
     * doubles the amount (2 becomes 4). The popup is closed first; an amount of 0 does nothing
     * else.
     */
    private void applyToolReward(int toolType, int rewardAmount, boolean isDouble) {
        if (null != this.dialogPopup) {
            this.dialogPopup.dismiss();
        }
        if (rewardAmount != 0) {
            int baseCount = isDouble ? rewardAmount * 2 : rewardAmount;
            switch (toolType) {
                case 1:
                    if (null != appInfo) {
                        editHintCount += baseCount;
                        this.appInfo.setEditHintCount(editHintCount);
                    }
                    this.addHintCount(baseCount);
                    this.setToolType(1);
                    showAddHint(baseCount);
                    return;
                case 2:
                    if (null != appInfo) {
                        toolBrushCount += baseCount;
                        this.appInfo.setToolBrushCount(toolBrushCount);
                    }
                    this.addBrushAcquired(baseCount);
                    // Brush gifts use tool type 3 for the views.
                    this.setToolType(3);
                    showAddHint(baseCount);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Parses the cached SVG for imageName. keepParsing is set first; prepareExit clears the same
     * flag.
     */
    private SvgDocument loadSvgEntity(String filePath) throws Exception {
        SvgParser.keepParsing = true;
        SvgDocument entity = new SvgDocument();
        entity.setTexture(isColorTexture);
        SvgParser.parseSvgFile(entity, this.imageName, true);
        return entity;
    }

    /**
     * Returns the colour id at position and selects it in the adapter. Past the end, it scrolls
     * back and selects the first entry; with an empty list it returns -1.
     */
    private int selectPathItem(int position, int selectedId) {
        if (this.colorList != null && this.colorAdapter != null && this.colorList.size() > 0) {
            if (position < this.colorList.size()) {
                this.colorAdapter.setPrePosition(position);
                this.colorAdapter.setSelectPosition(position);
                return this.colorList.get(position).getColorId();
            }
            if (this.colorListView != null) {
                this.colorListView.scrollToPosition(0);
            }
            this.colorAdapter.setPrePosition(0);
            this.colorAdapter.setSelectPosition(0);
            return this.colorList.get(0).getColorId();
        }
        return -1;
    }

    /**
     * Wires an audio button. It loads folder/voice_in.json from assets and, once that is loaded,
     * prepares the voice chain. Taps on actionButton go through onFinishClick.
     */
    private void setupVoiceButton(final String folderName, final ImageView statusIcon, final String audioFileName, View actionButton, final int position) {
        final LottieDrawable animationDrawable = new LottieDrawable();
        LottieCompositionFactory.fromAsset(this, folderName + "/voice_in.json")
                .addListener((LottieComposition animationComposition) -> playVoiceAnimation(animationDrawable, statusIcon, folderName, audioFileName, animationComposition));
        actionButton.setOnClickListener(v -> onFinishClick(position, animationDrawable, v));
    }

    /**
     * Posts message 101 with the delay as its payload, 50 ms after the delay, so 1000 becomes 1050
     * ms.
     */
    private void sendDelayedMessage(long delayMs) {
        Message message = Message.obtain();
        message.what = 101;
        message.obj = delayMs;
        this.handler.sendMessageDelayed(message, delayMs + 50L);
    }

    // Every 20 seconds, hands the current painting progress to the path view.
    private void startAutoPaint() {
        if (pendingDisposable != null) {
            pendingDisposable.dispose();
        }
        io.reactivex.Observable.interval(20L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        // The subscription is handed back here so that the next entry and onDestroy
                        // dispose it. The interval has no end of its own, and errors are dropped.
                        NewToolPathActivity.setPendingDisposable(NewToolPathActivity.this, disposable);
                    }

                    @Override
                    public void onNext(Long value) {
                        // Saves only when the path view changed or the picture is remote, with
                        // progress as painted over total (60 of 120 gives 0.5). interval emits on
                        // its own computation scheduler, so this runs off the main thread despite
                        // subscribeOn.
                        if (imgInfo != null && pathView != null && (pathView.isChanged() || NewToolPathActivity.shouldSaveProgress(NewToolPathActivity.this))) {
                            float progress = (float) NewToolPathActivity.getPaintedCount(NewToolPathActivity.this) / NewToolPathActivity.getTotalCount(NewToolPathActivity.this);
                            pathView.saveProgress(progress, false, getIntent().getBooleanExtra("type_theme", false));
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

    /**
     * Saves the downloaded stream to the picture's files, then parses the saved copy; only the
     * save reads the stream.
     */
    private SvgDocument prepareVideo(InputStream inputStream) throws Exception {
        SvgParser.keepParsing = true;
        ImageFileUtil.saveStreamToFiles(imageName, inputStream, hasTintedContent);

        SvgDocument svgDocument = new SvgDocument();
        svgDocument.setTinted(hasTintedContent);
        SvgParser.parseSvgFile(svgDocument, imageName, true);
        return svgDocument;
    }

    private void setToolType(int type) {
        this.toolType = type;
    }

    public static void resetRewardTipSeconds(NewToolPathActivity activity) {
        activity.resetRewardTipSeconds();
    }

    private void resetPathView() {
        if (pathView!= null) {
            pathView.reset();
        }
    }

    /**
     * Reads the animating field, not isAnimating. The one-second check uses this.
     */
    public static boolean isAnimating(NewToolPathActivity activity) {
        return activity.animating;
    }

    private void loadStoryImage(ImageView imageView, View itemView, int index) {
        String audioName = getAudioByIndex(imgInfo, index);
        setupVoiceButton("story", imageView, audioName, itemView, index);
    }

    /**
     * Logs the retry and runs initData again, which shows the loading view first.
     */
    private void onNetworkRetry(View view) {
        EventUtils.logEvent(context, "network_retry", "location", "template_svg");
        initData();
    }

    /**
     * A storage shortfall returns before exitBlocked is set.
     */
    public void handleShareClick() {
        if (AppUtils.isStorageInsufficient(3)) {
            showStorageFullDialog();
            return;
        }
        exitBlocked = false;

        // The video sharer is created on first use.
        if (colorPanelBinding == null) {
            colorPanelBinding = new ShareIntents();
        }

        if (clickedView != null) {
            int id = clickedView.getId();
            // Save: the label shows the saved text for 4 s (message 141 restores it) and the
            // picture is saved. exportAsVideo being set sends later permission results back here.
            if (id == R.id.rl_save) {
                // 停止动画
                if (menuIcon != null) {
                    menuIcon.clearAnimation();
                    hintTextView.setText(getString(R.string.saved));
                    handler.sendEmptyMessageDelayed(141, 4000);
                }
                exportAsVideo = true;
                saveImageToGallery();
            } else if (id == R.id.rl_share_douyin) {
                logEditEvent(imgInfo, EditEvent.TAP_SHARE);
                // The short-video share runs only when the app with this package is installed, and
                // only when the exported mp4 exists.
                if (AppUtils.isAppInstalled(AppUtils.getContext(), "com.ss.android.ugc.aweme")) {
                    if (douyinImageView != null) {
                        douyinImageView.clearAnimation();
                    }
                    exportAsVideo = true;

                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number//" + imageName + ".mp4");
                    if (file.exists()) {
                        TikTokShareHelper.share(this, file.getAbsolutePath(), "video", null);
                    }
                } else {
                    AppUtils.showToast("请安装抖音");
                }
            } else if (id == R.id.rl_share_local) {
                logEditEvent(imgInfo, EditEvent.TAP_SHARE);
                if (localShareImageView != null) {
                    localShareImageView.clearAnimation();
                }
                exportAsVideo = true;

                // The video path is built from imageName; nothing is shared when the file does not
                // exist.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number//" + imageName + ".mp4");
                if (file.exists()) {
                    String filePath = file.getAbsolutePath();
                    colorPanelBinding.shareVideo(getApplicationContext(), getString(R.string.tell_friend_text), getString(R.string.tell_friend_text), filePath);
                }
            }
        }
    }

    public static int getRewardTipSeconds(NewToolPathActivity activity) {
        return activity.rewardTipSeconds;
    }

    /**
     * Re-randomizes the gift config. When gifts remain and there are more than two colours, it
     * puts the next gift on a random colour.
     */
    private void calculateNextGiftPosition() {
        LogUtils.log("calculateNextPaintGiftPosition");
        randomizeToolConfig();

        if (giftCount > 0 && colorList != null && colorList.size() > 2) {
            int randomIndex = new Random().nextInt(colorList.size());
            logEditEvent(imgInfo, EditEvent.TOOL_GIFT_ACTIVE);
            if (colorAdapter != null) {
                colorAdapter.setGiftPosition(randomIndex);
            }
        }
    }

    /**
     * Stores the clicked view for handleShareClick and logs save taps. It then either shares to
     * the community or checks storage permission first.
     */
    private void onToolClick(View view) {
        if (isLocked) {
            return;
        }
        clickedView = view;

        if (view.getId() == R.id.rl_save) {
            logEditEvent(imgInfo, EditEvent.TAP_SAVE);
        }

        if (view.getId() == R.id.rl_social) {
            // 社交分享
            logEditEvent(imgInfo, EditEvent.TAP_SOCIAL);
            shareTopicAsync();
        } else {
            checkStoragePermissionAndSave();
        }
    }

    public static int setRewardTipSeconds(NewToolPathActivity activity, int count) {
        activity.rewardTipSeconds = count;
        return count;
    }

    /**
     * After the finish audio: hides the playing animation, plays the finish animation for 800 ms,
     * fades out the frame and posts message 101 at 850 ms.
     */
    private void onGuideAnimationEnd(LottieAnimationView lottieAnimationView, MediaPlayer mediaPlayer) {
        lottieAnimationView.cancelAnimation();
        lottieAnimationView.setVisibility(View.GONE);

        if (pathView != null) {
            pathView.showFinishAnimation(800, false);
            fadeOut(animFrame, 300);
            sendDelayedMessage(800);
        }
    }

    /**
     * Shows the view and animates its alpha from its current value to 1; a duration of 0 sets 1
     * directly.
     */
    private void fadeIn(View view, long duration) {
        if (view == null) return;
        view.setVisibility(View.VISIBLE);
        if (duration == 0) {
            view.setAlpha(1f);
            return;
        }
        view.animate().alpha(1f).setDuration(duration).start();
    }

    /**
     * Post-increment: returns the old value, for example 19, and leaves 20 in the field.
     */
    public static int incrementRewardTipSeconds(NewToolPathActivity activity) {
        return activity.rewardTipSeconds++;
    }

    /**
     * Shows count on the find tool, and the brush count when it is positive.
     */
    private void updateCountText(int count) {
        if (findToolCountText != null) {
            findToolCountText.setText(String.valueOf(count));
        }

        if (brushCountText != null && toolBrushCount > 0) {
            brushCountText.setText(String.valueOf(toolBrushCount));
        }
    }

    /**
     * Fades a visible view from 1 to 0, then sets it GONE. Alpha stays at 0, so showing the view
     * again needs alpha restored, as resetViewsVisible does. Views that are already GONE are left
     * alone.
     */
    private void fadeOut(View view, long duration) {
        if (view == null || view.getVisibility() == View.GONE) return;
        if (duration == 0) {
            view.setVisibility(View.GONE);
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    public static LottieAnimationView getHintPopupLottie(NewToolPathActivity activity) {
        return activity.hintPopupLottie;
    }

    private void hideViews(View... v) {
        for (View view : v) {
            if (view != null) view.setVisibility(View.GONE);
        }
    }

    /**
     * Vibrates and scrolls the colour list so position sits amount px (65 dp) from the start.
     */
    private void scrollToPosition(int position) {
        vibrate();
        layoutManager.scrollToPositionWithOffset(position, amount);
    }

    /**
     * Bounces the view slightly over 500 ms and repeats 2.5 s after each run, until the finish
     * audio is played.
     */
    private void playBounceAnimation(View view) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.95f, 1.05f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.95f, 1.05f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(500);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            private void clickAgain(View target) {
                NewToolPathActivity.playBounceAnimation(NewToolPathActivity.this, target);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (!isAudioPlayed(NewToolPathActivity.this)) {
                    handler.postDelayed(() -> clickAgain(view), 2500);
                }
            }
        });
    }

    public static void playAnimationOnView(NewToolPathActivity activity, LottieAnimationView view) {
        activity.showLottieView(view);
    }

    private void showViews(View... v) {
        for (View view : v) {
            if (view != null) view.setVisibility(View.VISIBLE);
        }
    }

    // Flies the reward view into the matching tool icon, then bumps the tool and its count label.
    private void playToolFlyAnimation(View destinationView) {
        View sourceView = null;
        TextView textView = null;
        TextView countTextView = null;
        // toolType holds the tool type set by setToolType. Only 1 and 3 pick views; any other
        // value leaves them null.
        if (toolType == 1) {
            sourceView = findToolLottie;
            textView = findToolCountText;
            countTextView = findToolBonusText;
        } else if (toolType == 3) {
            sourceView = brushView;
            textView = brushCountText;
            countTextView = brushToolBonusText;
        }

        // Nothing animates for a tool type other than 1 or 3.
        if (sourceView == null || textView == null || countTextView == null) return;
        float startY = AppUtils.dp2px(this, 30);
        int[] sourcePos = new int[2];
        sourceView.getLocationOnScreen(sourcePos);

        int[] targetPos = new int[2];
        destinationView.getLocationOnScreen(targetPos);

        // The start offsets are the tool's centre minus the destination's centre, plus 30 dp
        // downward: a tool centre of (900, 2000) and a destination of (540, 1000) give x 360 and y
        // 1000 + 30 dp.
        float startX = sourcePos[0] + sourceView.getWidth() / 2f - (targetPos[0] + destinationView.getWidth() / 2f);
        float yOffset = (sourcePos[1] + sourceView.getHeight() / 2f) - (targetPos[1] + destinationView.getHeight() / 2f);
        float startY1 = yOffset + startY;

        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        PropertyValuesHolder translateXHolder = PropertyValuesHolder.ofFloat("translationX", startX);
        PropertyValuesHolder translateYHolder = PropertyValuesHolder.ofFloat("translationY", startY1);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.1f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.1f);

        ObjectAnimator moveAnimator = ObjectAnimator.ofPropertyValuesHolder(destinationView, alphaHolder, translateXHolder, translateYHolder, scaleXHolder, scaleYHolder);
        moveAnimator.setDuration(500);

        // First the destination fades in while moving up by 30 dp over 700 ms; the flight starts
        // 300 ms after that.
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofPropertyValuesHolder(destinationView,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                PropertyValuesHolder.ofFloat("translationY", -startY));
        fadeOutAnimator.setDuration(700);
        fadeOutAnimator.start();

        // Start delay 700 + 300 = 1000 ms.
        moveAnimator.setStartDelay(fadeOutAnimator.getDuration() + 300);

        View targetView = sourceView;
        TextView targetCountView = textView;
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            private void updateCount(TextView view) {
                // Tool type 1 (find) shows the edit hint count. Any other type shows the tool
                // brush count.
                if (getToolType(NewToolPathActivity.this)  == 1) {
                    view.setText(String.valueOf(getEditHintCount2(NewToolPathActivity.this)));
                } else {
                    view.setText(String.valueOf(getToolBrushCount(NewToolPathActivity.this)));
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                PropertyValuesHolder jumpX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f);
                PropertyValuesHolder jumpY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f);
                ObjectAnimator jumpAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView, jumpX, jumpY);
                jumpAnimator.setInterpolator(new LinearInterpolator());
                jumpAnimator.setDuration(250);

                float offset = 10f;
                PropertyValuesHolder shakeX = PropertyValuesHolder.ofFloat("translationX", 0f, offset, 0f);
                PropertyValuesHolder shakeY = PropertyValuesHolder.ofFloat("translationY", 0f, offset, 0f);
                ObjectAnimator shakeAnimator = ObjectAnimator.ofPropertyValuesHolder(targetCountView, shakeX, shakeY);
                shakeAnimator.setInterpolator(new LinearInterpolator());
                shakeAnimator.setDuration(250);

                jumpAnimator.start();
                shakeAnimator.start();

                // The tool's number changes 150 ms into the bump, after the flight.
                handler.postDelayed(() -> updateCount(targetCountView), 150);
            }
        });

        moveAnimator.start();

        int offsetPx = AppUtils.dp2px(AppUtils.getContext(), 12);
        ObjectAnimator labelAnimator = ObjectAnimator.ofPropertyValuesHolder(
                countTextView,
                PropertyValuesHolder.ofFloat("translationY", 0f, -offsetPx),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 1f, 0f)
        );
        labelAnimator.setDuration(550);
        // The "+N" label rises 12 dp and fades in and out from 1600 ms for 550 ms, then is hidden.
        labelAnimator.setStartDelay(1600);

        TextView finalCountTextView = countTextView;
        labelAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finalCountTextView.setTranslationY(offsetPx);
                finalCountTextView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                finalCountTextView.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }
        });

        labelAnimator.start();
    }

    public static int getBrushDurationSeconds(NewToolPathActivity activity) {
        return activity.brushDurationSeconds;
    }

    /**
     * True when any of audio1, audio2 or audios is non-empty.
     */
    private boolean hasAudio(ImgInfo info) {
        String audio1 = info.getAudio1();
        String audio2 = info.getAudio2();
        String audios = info.getAudios();
        return !TextUtils.isEmpty(audio1) || !TextUtils.isEmpty(audio2) || !TextUtils.isEmpty(audios);
    }

    /**
     * One-shot layout listener from onColorFilled. It removes itself and, when a colour removal is
     * pending, shows the gift animation for animIndex on the next message.
     */
    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (colorListView != null) {
            colorListView.removeOnLayoutChangeListener(colorListLayoutListener);
        }

        if (animatingColor) {
            animatingColor = false;
            // After this layout pass: the list's relayout that the rebind asks for is dropped
            // while the layout listeners run.
            view.post(() -> {
                colorAdapter.setGiftVisible(true);
                playGiftAnimation(animIndex);
            });
        }
    }

    public static BaseColorListView getColorListView(NewToolPathActivity activity) {
        return activity.colorListView;
    }

    /**
     * startTime stays 0 until onEnterEditor runs, so this is true only before the editor was
     * entered.
     */
    private boolean isFirstTime() {
        return startTime == 0;
    }

    /**
     * Slides the view down by its own height over duration ms, then sets it GONE; a duration of 0
     * hides it at once.
     */
    private void slideOutView(View view, long duration) {
        if (view == null) return;

        if (duration == 0) {
            view.setVisibility(View.GONE);
            return;
        }

        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        anim.setDuration(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(anim);
    }

    /**
     * Adapter progress callback. barId is the finished row and progress the colour id; both are
     * passed to onPathColorFilled.
     */
    public static void updateProgress(NewToolPathActivity activity, int barId, int progress) {
        activity.onPathColorFilled(barId, progress);
    }

    /**
     * Applies a successful purchase by SKU. Hint packs add currentPurchase's hint count, ad
     * removal collapses the banner and hides the no-ad entry, the week card starts or extends a
     * 7-day period, and one_gift marks the gift as bought. The purchase popup then closes, except
     * for a renewed week card, and a tooltip or the week card popup follows.
     */
    private void handlePurchaseSuccess(PurchaseBean bean) {
        if (bean == null) {
            return;
        }
        String purchaseSku = bean.getPurchaseSku();
        switch (purchaseSku) {
            case "hint_500_noAd":
            case "test_hint_80_noAd":
            case "hint_80_noAd":
            case "a_hint_80_noAd":
            case "test_hint_10":
            case "a_hint_10":
            case "a_hint_200_noAd":
            case "hint_10":
            case "hint_200_noAd":
            case "discount_gift_new_tool":
            case "a_hint_500_noAd":
                // Hint counts are read from currentPurchase, the SKU from bean.
                editHintCount += currentPurchase.getHintCount();
                if (appInfo != null) {
                    appInfo.setEditHintCount(editHintCount);
                }
                GreenDaoUtils.updateAppInfoBean();
                updateHintCount(editHintCount);
                showHintRewardAnim(currentPurchase.getHintCount());
                break;
            case "first_purchase_430":
            case "first_purchase_new_tool":
                adsRemoved = true;
                AppPreferences.setFirstPurchase(this, false);
                AppPreferences.setSpecialUser(this, true);
                editHintCount += currentPurchase.getHintCount();
                if (appInfo != null) {
                    appInfo.setEditHintCount(editHintCount);
                }
                GreenDaoUtils.updateAppInfoBean();
                updateHintCount(editHintCount);
                releaseAdContainer();
                hideNoAdEntry(removeAdIv, removeAdAnim);
                showHintRewardAnim(currentPurchase.getHintCount());
                break;
            case "a_noAd":
            case "test_noad":
            case "noAd":
                adsRemoved = true;
                AppPreferences.setSpecialUser(this, true);
                releaseAdContainer();
                hideNoAdEntry(removeAdIv, removeAdAnim);
                break;
            case "test_first_purchase":
            case "a_first_purchase":
            case "first_purchase":
                adsRemoved = true;
                editHintCount += currentPurchase.getHintCount();
                if (appInfo != null) {
                    appInfo.setEditHintCount(editHintCount);
                }
                GreenDaoUtils.updateAppInfoBean();
                updateHintCount(editHintCount);
                AppPreferences.setFirstPurchase(this, false);
                hideNoAdEntry(removeAdIv, removeAdAnim);
                showHintRewardAnim(currentPurchase.getHintCount());
                break;
            case "weeks_card":
                // An owned week card is extended by 7 days. Otherwise a stored start date is kept,
                // or now is used if none is stored, with a 7-day length.
                if (AppPreferences.getIsHasBuyWeeksCard(this)) {
                    AppPreferences.setBuyWeeksCardDuration(this, AppPreferences.getBuyWeeksCardDuration(this) + 7);
                    break;
                }
                weeksCardPurchased = true;
                long startTime = AppPreferences.getBuyWeeksCardDate(this);
                AppPreferences.setBuyWeeksCardDate(this, startTime == 0L ? System.currentTimeMillis() : startTime);
                AppPreferences.setIsHasBuyWeeksCard(this, true);
                AppPreferences.setBuyWeeksCardDuration(this, 7);
                break;
            case "one_gift":
                AppPreferences.setIsHasBuyOneGift(this, true);
                editHintCount += currentPurchase.getHintCount();
                if (appInfo != null) {
                    appInfo.setEditHintCount(editHintCount);
                }
                GreenDaoUtils.updateAppInfoBean();
                updateHintCount(editHintCount);
                showHintRewardAnim(currentPurchase.getHintCount());
                break;
            default:
                break;
        }
        if (!bean.getPurchaseSku().equals("weeks_card")) {
            if (purchasePopup != null && purchasePopup.isShowing()) {
                purchasePopup.dismiss();
            }
        }
        if (weeksCardPurchased) {
            if (purchasePopup != null && purchasePopup.isShowing()) {
                purchasePopup.dismiss();
            }
            weeksCardPurchased = false;
            // The week card popup gets the daily share of the hint count: 70 gives 10.
            showWeekCardPopup(editTotalLayout, this, bean.getHintCount() / 7);
        } else if (bean.getPurchaseSku().equals("one_gift")) {
            showTooltips(getString(R.string.purchase_reward_content, Integer.valueOf(bean.getHintCount())));
        } else {
            showTooltips(getString(R.string.string_23));
        }
    }

    /**
     * Called after a colour item animation. It finishes the picture when every block is painted,
     * otherwise it may show the next hint.
     */
    private void checkPaintComplete() {
        if (paintedCount == totalPaintCount) {
            showCompleteView(true);
            finishPicture(1000L);
        } else if (!colorComplete && autoHintEnabled) {
            if (pathView != null) {
                pathView.showNextHint();
            }
        }
    }

    public static int getIconWidth(NewToolPathActivity activity) {
        return activity.toolType;
    }

    public static int getIconHeight(NewToolPathActivity activity) {
        return activity.iconHeight;
    }

    public static boolean setLoaded(final NewToolPathActivity activity, boolean value) {
        activity.isLoaded = value;
        return value;
    }

    /**
     * Shows one audio button per story clip, up to the number of children in story_voice_ll; child
     * 1 of each item is the icon. For example, 3 clips and 2 children wire up 2. Pictures without
     * audio hide the row.
     */
    private void refreshStoryVoiceViews() {
        ViewGroup container = findViewById(R.id.story_voice_ll);
        if (hasTintedContent) {
            int storyCount = getAudioUrls(imgInfo).length;
            int childCount = container.getChildCount();
            for (int i = 0; i < storyCount; i++) {
                if (i < childCount) {
                    FrameLayout item = (FrameLayout) container.getChildAt(i);
                    item.setVisibility(View.VISIBLE);
                    loadStoryImage((ImageView) item.getChildAt(1), item, i);
                }
            }
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    private void showInterstitialAd() {
        LogUtils.log("DEV==ad", "showInterstitialIn");
        EventUtils.logEvent(this, "in");
        AppUtils.trackEvent("47p8oc");
        if (AdManager.canShowAd(this)) {
            // Message 191 fires 1.5 s after the interstitial is requested. onAdShowed removes it
            // when the interstitial shows first.
            handler.sendEmptyMessageDelayed(191, 1500L);
            AdManager.showAd((NewToolPathActivity) context, AdType.INTERSTITIAL, "IN_Enter_Template");
        }
    }

    /**
     * Full recount after the path view's state changes. It resets all colour counts, counts
     * painted paths by colour id, updates progress, and finishes with 1000 ms when the picture is
     * complete.
     */
    public void onPathStateChanged() {
        if (pathView.getSvgEntity() != null && colorList != null
                && colorListView != null && colorAdapter != null) {
            paintedCount = 0;
            for (int i = 0; i < colorList.size(); i++) {
                SvgDocument.BlockEntry remainResult = colorList.get(i);
                remainResult.setPaintedCount(0);
            }
            for (int i = 0; i < pathView.getSvgEntity().getPathList().size(); i++) {
                SvgPath svgPath = (SvgPath) pathView.getSvgEntity().getPathList().get(i);
                if (svgPath != null && svgPath.isPainted()) {
                    paintedCount++;
                    if (colorList != null) {
                        for (int j = 0; j < colorList.size(); j++) {
                            SvgDocument.BlockEntry remainResult = colorList.get(j);
                            if (remainResult.getColorId() == svgPath.getColorId()) {
                                remainResult.setPaintedCount(remainResult.getPaintedCount() + 1);
                            }
                        }
                    }
                }
            }
            updatePaintProgress();
            if (paintedCount == totalPaintCount) {
                finishPicture(1000);
            }
        }
    }

    /**
     * The purchase popup's reward-video option: sets PURCHASE_REWARD so the video pays one hint.
     */
    public void onPurchaseRewarded(PurchaseBean currentPurchase) {
        rewardCategory = RewardCategory.PURCHASE_REWARD;
        EventUtils.logGetHint(this, "get_hint_4");
        EventUtils.logHintSource(this, "hint_4");
        showRewardVideoAd("reward");
    }

    @Override
    public void onAdViewReady(AdPlatform platform, View adView) {
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }
    }

    /**
     * Slides the view up into place from one height below over duration ms; the view is made
     * visible immediately.
     */
    public void showViewWithAnimation(View view, long duration) {
        if (view == null)
            return;
        if (duration == 0) {
            view.setVisibility(View.VISIBLE);
            return;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation
                (Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
                        , Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(duration);
        view.startAnimation(translateAnimation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the full-screen watermark popup. animatingFlag and the showing check stop a second
     * opening. The popup is built once, and its texts are reset to the watch prompt each time.
     */
    public void showWatermarkRemover() {
        if (animatingFlag) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        logEditEvent(imgInfo, EditEvent.TAP_WATERMARK);
        animatingFlag = true;
        if (popupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View contentView = inflater.inflate(R.layout.popupwindow_remove_water_mark, null);
            // -1 is MATCH_PARENT for both width and height.
            popupWindow = new PopupWindow(contentView, -1, -1);
            loadingBar = contentView.findViewById(R.id.remove_water_mark_pg);
            counterText = contentView.findViewById(R.id.remove_water_mark_tv);
            hintCountText = contentView.findViewById(R.id.remove_water_mark_reward_load_failed_tv);
            View dismissButton = contentView.findViewById(R.id.remove_water_mark_dismiss_iv);
            dismissButton.setOnClickListener(this);
            popupWindow.setAnimationStyle(R.style.anim_popupWindow);
            popupWindow.setClippingEnabled(false);
            View buttonLayout = contentView.findViewById(R.id.remove_water_mark_rl);
            buttonLayout.setOnClickListener(this);
        }
        counterText.setVisibility(View.VISIBLE);
        counterText.setText(getString(R.string.dialog_watch));
        hintCountText.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        popupWindow.showAtLocation(editTotalLayout, Gravity.NO_GRAVITY, 0, 0);
        animatingFlag = false;
    }

    /**
     * Closes the watermark popup when the current reward is WATER_MARK and its loading bar is
     * visible, and returns whether it did.
     */
    private boolean dismissWatermarkPopupIfShowing() {
        switch (rewardCategory) {
            case WATER_MARK:
                if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        dismissWatermarkPopup();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void checkStoragePermissionAndSave() {
        // Nothing happens while the snackbar reports isShown().
        if (snackbar != null && snackbar.isShown())
            return;
        // From API 23, write permission is requested at run time with request code 100. If it is
        // already granted, or on older systems, the action goes straight on. exportAsVideo picks
        // the share path over onShareClick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(NewToolPathActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            } else {
                if (exportAsVideo) {
                    handleShareClick();
                } else {
                    onShareClick();
                }
            }
        } else {
            if (exportAsVideo) {
                handleShareClick();
            } else {
                onShareClick();
            }
        }
    }

    /**
     * Opens this app's system settings page in a new task.
     */
    private void openAppSettings(final View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Long press on a colour, where index is a colour id. The first matching entry is selected,
     * then scrolled to after the change animation.
     */
    public void onItemLongPress(int index) {
        RecyclerView.ItemAnimator animator = colorListView.getItemAnimator();
        if (colorAdapter != null && animator != null) {
            for (SvgDocument.BlockEntry item : colorAdapter.getData()) {
                if (item.getColorId() == index) {
                    logEditEvent(imgInfo, EditEvent.LONG_PRESS);
                    int position = colorAdapter.getData().indexOf(item);
                    selectPaintColor(index, position);
                    handler.postDelayed(() -> scrollToPosition(position), animator.getChangeDuration());
                    return;
                }
            }
        }
    }

    /**
     * Leaves the editor. It ignores fast repeats, releases the ads, stops the brush and gift
     * timers and clears SvgParser.keepParsing. It then saves on a background thread and runs
     * exitEditor on the main thread.
     */
    public void prepareExit(boolean alt) {
        if (AppUtils.isFastClick()) {
            return;
        }
        releaseAdContainer();
        AdManager.destroy();
        if (adLoaderA != null) {
            adLoaderA.dispose();
        }
        stopBrushTimer();
        cancelTimer();
        SvgParser.keepParsing = false;
        if (pathView != null) {
            pathView.setShowShareAnim(false);
        }
        loadPathViewThen(() -> exitEditor(alt));
    }

    @Override
    public void onAdLoaded(AdPlatform platform, FrameLayout nativeAdView) {
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(nativeAdView);
        }
    }

    public void startPeriodicCheck() {
        // Emits once per second on Schedulers.io(). The subscription is handed to setTimerDisposable in
        // onSubscribe; the next entry's check and onDestroy dispose it.
        if (timerTask != null) {
            timerTask.dispose();
        }
        io.reactivex.Observable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onNext(Long aLong) {
                        // A pending reward, lost focus, a paused screen or a running animation all
                        // reset the idle count.
                        if (isRewardPending(NewToolPathActivity.this)) {
                            resetRewardTipSeconds(NewToolPathActivity.this);
                            return;
                        }
                        if (!hasWindowFocus() || paused || isAnimating(NewToolPathActivity.this)) {
                            resetRewardTipSeconds(NewToolPathActivity.this);
                            return;
                        }
                        incrementRewardTipSeconds(NewToolPathActivity.this);

                        // On every 20th idle second the hint popup shows when allowed; otherwise
                        // the count restarts at 0. So after 20 quiet seconds the popup plays.
                        if ((getRewardTipSeconds(NewToolPathActivity.this) % 20) == 0) {
                            if (AdManager.canShowRewardTip(NewToolPathActivity.this)) {
                                playAnimationOnView(NewToolPathActivity.this, getHintPopupLottie(NewToolPathActivity.this));
                            } else {
                                setRewardTipSeconds(NewToolPathActivity.this, 0);
                            }
                            return;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        setTimerDisposable(NewToolPathActivity.this, d);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                });
    }

    /**
     * Cancels the brush countdown, removes the brush border and stops the frame animation; the
     * counts are untouched.
     */
    public void stopBrushTimer() {
        if (brushTimer != null) {
            brushTimer.cancel();
            brushTimer = null;
        }
        if (brushView != null) {
            brushView.setShowBorder(false);
        }
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    /**
     * Share export finished: unlocks the UI and shows the saved toast through message 162.
     */
    public void onVideoSaved() {
        isLocked = false;
        handler.sendEmptyMessage(162);
    }

    /**
     * Video export finished: unlocks the UI and scans the mp4, after which message 102 runs
     * handleShareClick.
     */
    public void exportVideo() {
        isLocked = false;
        try {
            File destFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/", imageName + ".mp4");
            scanFileThen(destFile.getAbsolutePath(), () -> sendRefreshMessage());
        } catch (Exception exception) {
            LogUtils.log("dev==", exception.getMessage());
        }
    }

    /**
     * Adds v to the brushes-acquired stat and reports the owned count. It needs both userProperty
     * and appInfo.
     */
    public void addBrushAcquired(int v) {
        if (userProperty == null)
            return;
        if (appInfo == null)
            return;
        userProperty.setBrush_acquired(userProperty.getBrush_acquired() + v);
        EventUtils.setUserProperty(this, "brush_acquired", userProperty.getBrush_acquired());
        EventUtils.setUserProperty(this, "brush_own", appInfo.getToolBrushCount());
    }

    /**
     * Shows the tool guide fragment; closing it removes the fragment and shows help again.
     */
    private void showToolGuide(boolean bGuide) {
        guidePopWindow = ToolGuidePopWindow.newInstance(bGuide);
        guidePopWindow.setOnCloseListener(() -> {
            hideGuideFragment();
        });
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_container_view_tool_guide, guidePopWindow);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onAdDismissed(AdType adType, AdPlatform platform) {
    }

    @Override
    public void onAdError(AdType adType, AdPlatform platform, int code, String message) {
    }

    @Override
    public void onAdShowed(AdType adType, AdPlatform platform) {
        if (adType == AdType.REWARD_VIDEO) {
            // A reward video on screen resets the timer count before message 159 is sent.
            resetRewardTipSeconds();
            handler.sendEmptyMessage(159);
            EventUtils.logRewardWatched(this);
            return;
        }
        if (adType == AdType.INTERSTITIAL) {
            if (handler != null) {
                // Cancels the delayed message 191 posted by showInterstitialAd, so it only runs if
                // the interstitial has not shown within 1.5 s; onAdClosed then takes the next step.
                handler.removeMessages(191);
            }
            return;
        }
    }

    public void dismissWatermarkPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Spends one brush and runs the countdown. The sweep angle shrinks from 1 toward 0 every 50
     * ms: 4000 ms left of 10000 gives 0.4. At the end, resetBrushTool(false) restores the tools. A
     * count that drops below 0 is neither saved nor shown.
     */
    public void startBrushTimer() {
        LogUtils.logMessage("startBrushTimeCountDown");
        startBrushAnimation();
        if (userProperty != null) {
            userProperty.setBrush_used(userProperty.getBrush_used() + 1);
            EventUtils.setUserProperty(this, "brush_used", userProperty.getBrush_used());
        }
        toolBrushCount = toolBrushCount - 1;
        if (toolBrushCount >= 0) {
            if (appInfo != null) {
                appInfo.setToolBrushCount(toolBrushCount);
            }
            if (brushCountText != null) {
                brushCountText.setText(String.valueOf(toolBrushCount));
            }
        }
        brushView.setShowBorder(true);
        brushTimer = new CountDownTimer(brushDurationSeconds * 1000, 50) {
            // Captured once, so every tick divides by the same total.
            final long duration = brushDurationSeconds * 1000;

            @Override
            public void onFinish() {
                getBrushTool(NewToolPathActivity.this).setSweepAngle(1);
                setBooleanState(NewToolPathActivity.this, false);
            }

            @Override
            public void onTick(long v) {
                float angle = ((float) v) / (float) duration;
                getBrushTool(NewToolPathActivity.this).setSweepAngle(angle);
            }
        };
        logEditEvent(imgInfo, EditEvent.USE_BRUSH);
        brushTimer.start();
    }

    /**
     * Saves the painting on an io thread, then posts callback to the main handler. It clears
     * pendingFlag and saves only when the picture is completed, changed or remote. Progress is
     * passed as painted/total: 60 of 120 gives 0.5.
     */
    public void loadPathViewThen(Runnable callback) {
        io.reactivex.Observable.just("")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    }

                    @Override
                    public void onNext(String string) {
                        // onNext runs on Schedulers.io(). This log records whether that is the main
                        // looper.
                        LogUtils.log("DEV==pathView", Looper.getMainLooper() == Looper.myLooper());
                        setPendingFlag(NewToolPathActivity.this, false);
                        if (imgInfo != null && pathView != null) {
                            if (pathView.isCompleted() || pathView.isChanged() || isRemotePic(NewToolPathActivity.this)) {
                                float percent = (float) getPaintedCount(NewToolPathActivity.this) / getTotalCount(NewToolPathActivity.this);
                                pathView.playFinishAnim(percent, pathView.isCompleted(), getIntent().getBooleanExtra("type_theme", false));
                            }
                        }
                        if (callback != null) {
                            handler.post(callback);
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

    public static LottieAnimationView getGiftRewardLottie(NewToolPathActivity activity) {
        return activity.giftRewardLottie;
    }

    public static TextView getCountdownText(NewToolPathActivity activity) {
        return activity.giftTimeDownText;
    }

    public static SimpleDateFormat getDateFormat(NewToolPathActivity activity) {
        return activity.dateFormat;
    }

    public static ConstraintLayout getGiftIdleLayout(NewToolPathActivity activity) {
        return activity.giftIdleLayout;
    }

    public static void calculateNextGiftPosition(NewToolPathActivity activity) {
        activity.calculateNextGiftPosition();
    }

    public static void playBounceAnimation(NewToolPathActivity activity, View view) {
        activity.playBounceAnimation(view);
    }

    public static boolean shouldSaveProgress(NewToolPathActivity activity) {
        return activity.isRemotePic;
    }

    public static void setRewardButtonVisible(NewToolPathActivity activity, boolean keepState) {
        activity.resetBrushTool(keepState);
    }

    public static boolean setHintPlayed(NewToolPathActivity activity, boolean value) {
        activity.hintPlayed = value;
        return value;
    }

    public static void setBooleanState(NewToolPathActivity activity, boolean keepState) {
        activity.resetBrushTool(keepState);
    }

    public static void animateToolViews(NewToolPathActivity activity, View widget, View title, View detail, LinearLayout skipLayout, LottieAnimationView skipAnim, boolean isDarkTheme) {
        activity.animateThemeSkip(widget, title, detail, skipLayout, skipAnim, isDarkTheme);
    }

    public static boolean hasAudio(NewToolPathActivity activity, ImgInfo info) {
        return activity.hasAudio(info);
    }

    /**
     * Both flags take the same value: whether the picture has audio.
     */
    public static boolean setAudioPic(NewToolPathActivity activity, boolean value) {
        activity.hasTintedContent = value;
        activity.isAudioPic = value;
        return value;
    }

    public static List<String> getAudioUrlList(NewToolPathActivity activity, ImgInfo info) {
        return Arrays.asList(activity.getAudioUrls(info));
    }

    public static ImageViewToolBrush getBrushTool(NewToolPathActivity activity) {
        return activity.brushView;
    }

    public static int getEditHintCount2(NewToolPathActivity activity) {
        return activity.editHintCount;
    }

    public static int getToolBrushCount(NewToolPathActivity activity) {
        return activity.toolBrushCount;
    }

    public static int getScreenWidth(NewToolPathActivity activity) {
        return activity.screenWidth;
    }

    public static int getScreenHeight(NewToolPathActivity activity) {
        return activity.screenHeight;
    }

    public static LottieAnimationView getGiftOpenLottie(NewToolPathActivity activity) {
        return activity.giftOpenLottie;
    }

    /**
     * Returns the same view as getGiftOpenLottie.
     */
    public static LottieAnimationView getFlyingGiftLottie(NewToolPathActivity activity) {
        return activity.giftOpenLottie;
    }

    public static LottieAnimationView getHintButtonLottie(NewToolPathActivity activity) {
        return activity.findToolLottie;
    }

    public static String getInAnimationFile(NewToolPathActivity activity) {
        return activity.getInAnimationFile();
    }

    public static LottieAnimationView getRewardAnimation(NewToolPathActivity activity) {
        return activity.audioFinishWaveView;
    }

    public static boolean isAudioPlayed(NewToolPathActivity activity) {
        return activity.audioPlayed;
    }

    public static RelativeLayout getThemeIntroLayout(NewToolPathActivity activity) {
        return activity.themeIntroLayout;
    }

    public static boolean isRewardPending(NewToolPathActivity activity) {
        return activity.rewardPending;
    }

    /**
     * Returns hasTintedContent, which is used for the cached SVG file path.
     */
    public static boolean isWaiting(NewToolPathActivity activity) {
        return activity.hasTintedContent;
    }

    public static boolean setFirstPicPending(NewToolPathActivity activity, boolean value) {
        activity.firstPicPending = value;
        return value;
    }

    public static Disposable setLoadDisposable(NewToolPathActivity activity, Disposable disposable) {
        activity.loadTask = disposable;
        return disposable;
    }

    public static Disposable setTimerDisposable(NewToolPathActivity activity, Disposable disposable) {
        activity.timerTask = disposable;
        return disposable;
    }

    public static void onEditorResume(NewToolPathActivity activity) {
        activity.checkEditorFlow();
    }

    public static void onSvgLoaded(NewToolPathActivity activity, SvgDocument document) {
        activity.onSvgLoaded(document);
    }

    public static void startEditor(NewToolPathActivity activity, ImgInfo info) {
        activity.loadSvgFromInfo(info);
    }

    public static void onSharePanelShow(NewToolPathActivity activity) {
        activity.showSharePanel();
    }

    public static void resetPaintView(NewToolPathActivity activity) {
        activity.resetPathView();
    }

    public static void shareFileAsync(NewToolPathActivity activity, String path) {
        activity.shareFileAsync(path);
    }

    public static void scanFileThen(NewToolPathActivity activity, String path, Runnable callback) {
        activity.scanFileThen(path, callback);
    }

    /**
     * A failed load leaves the loading view for the error view, whose retry button loads again.
     */
    private void showSharePanel() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (alternateLayout != null) {
            alternateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the album directory, locks the UI and starts the path view's share preparation.
     * onVideoSaved or exportVideo unlock it.
     */
    private void onShareClick() {
        ImageFileUtil.createAlbumDir();
        if (pathView != null) {
            isLocked = true;
            pathView.prepareShare();
        }
    }

    /**
     * Records where the tip settles on its first layout, removes itself, then flies the tip.
     */
    private void onPathLayoutChange(View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        tipX = view.getX();
        tipY = view.getY();
        view.removeOnLayoutChangeListener(tipLayoutListener);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        playToolFlyAnimation(view);
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void refreshColorList() {
        if (colorListView != null) {
            colorListView.scrollToPosition(0);
        }
    }

    private void updateHintCount(int count) {
        if (findToolCountText != null) {
            findToolCountText.setText(String.valueOf(count));
        }
    }

    /**
     * Sets the tool type to find first, so the tip flies to the find tool.
     */
    private void showHintRewardAnim(int count) {
        setToolType(1);
        showAddHint(count);
    }

    private void hideNoAdEntry(ImageView entryIcon, LottieAnimationView entryAnim) {
        if (entryAnim != null) {
            entryAnim.cancelAnimation();
        }
        hideViews(entryIcon, entryAnim);
    }

    private void showTooltips(String text) {
        AppUtils.showToast(text);
    }

    private void showCompleteView(boolean finished) {
        paintFinished = finished;
    }

    @Override
    public void onRewardVideoPurchase(PurchaseBean purchase) {
        onPurchaseRewarded(purchase);
    }

    @Override
    public void onPurchaseResult(int result) {
        onPayCallback(result);
    }
}
