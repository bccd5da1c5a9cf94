package com.obtetro.coloringbynumber.activity;

import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import svg.SvgDocument;
import svg.SvgPath;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.adapter.AdapterSelectPaintColor;
import com.obtetro.coloringbynumber.appEnum.EditEvent;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.BaseColorListView;
import com.obtetro.coloringbynumber.view.CircleProgressView;
import com.obtetro.coloringbynumber.view.FloatingScaleView;
import com.obtetro.coloringbynumber.view.ImageViewToolBrush;
import com.obtetro.coloringbynumber.view.PathViewPro;
import app.prefs.AppPreferences;
import app.prefs.MediaScanner;
import app.prefs.ChannelUtils;
import app.prefs.AppUtils;
import app.prefs.SvgParser;
import app.prefs.LogUtils;
import app.prefs.ActivationUtils;

import app.popup.DialogPopup;

import app.pay2.AdCallback;
import listener.ActionListener;
import app.callback.DialogHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieCompositionFactory;

import ads.AdListener;
import ads.AdManager;

import app.pay.PayCallback;

import io.reactivex.disposables.Disposable;

/**
 * Coloring screen for one template. It loads the SVG, keeps the per-color remaining counts and
 * progress, hands out hint and brush rewards, and logs editor events.
 */
public class NewToolPathActivity extends BaseActivity implements View.OnClickListener,
        AdListener, ActionListener, PayCallback, AdCallback {

    private static final int DEFAULT_BRUSH_SIZE = 3;

    private Disposable colorFillAnimator;

    private int paintCount;

    private int totalPaintCount;

    private boolean hintPlayed;

    private int paintedCount;

    private long startTime;

    private SimpleDateFormat dateFormat;

    private int editHintCount;

    /** 恢复画笔数量*/
    private int toolBrushCount;

    private boolean isAnimating;

    private Disposable countdownDisposable;

    private float bottomLayoutX;

    private float bottomLayoutY;

    private FrameLayout adContainer;

    private View.OnLayoutChangeListener layoutChangeListener;

    private boolean enterWithReward;

    private boolean audioPlayed;

    private Vibrator vibrator;

    private CircleProgressView progressView;

    /** 是否正在显示主题介绍*/
    private boolean isShowingIntroduce;

    /** 首次进入这个模板*/
    private boolean isFirstLaunch;

    private boolean isSvgLoading;

    private boolean guideShown;

    private boolean isRemotePic;

    private ImageViewToolBrush brushView;

    /** 画面图样*/
    public PathViewPro pathView;

    /** 底部颜色adapter*/
    public AdapterSelectPaintColor colorAdapter;

    /** 底部颜色列表*/
    private ArrayList<SvgDocument.BlockEntry> colorList;

    private boolean isColorTexture;

    /** 音频图案标志位*/
    private boolean isAudioPic;

    /**
     * Remaining unpainted blocks per color id, filled in by onSvgLoaded.
     */
    private HashMap<Integer, Integer> colorCountMap;

    private DialogHelper dialogHelper;

    /** 底部颜色view*/
    private BaseColorListView colorListView;

    private ImageView giftIcon;

    private TextView counterText;

    private String savedPath;

    private LinearLayout bottomLayout;

    private FloatingScaleView scaleView;

    /** 底部提示动画*/
    private RelativeLayout hintLayout;

    private ConstraintLayout toolLayout;

    private ConstraintLayout loadingView;

    private LottieAnimationView findToolLottie;

    private ConstraintLayout contentLayout;

    private ImageView actionImage;

    private FrameLayout animFrame;

    private TextView titleText;

    private LottieAnimationView audioFinishWaveView;

    private TextView hintCountText;

    private boolean isAnimating2;

    private TextView brushCountText;

    private ViewStub longPressViewStub;

    private TextView giftCountText;

    /** 底部动画播放时间*/
    private int animIndex;

    private TextView tipText;

    private ImageView arcBottomBgView;

    private TextView statusText;

    private FragmentContainerView fragmentContainer;

    private ImageView arrowImageView;

    private boolean isFromShare;

    private LottieAnimationView bottomAnim;

    private int amount;

    private DialogPopup dialogPopup;

    private int hintConfig;

    /** 图案信息*/
    public ImgInfo imgInfo;

    private int brushConfig;

    public String imageName;

    private MediaScanner paintInfo;

    private ProgressBar loadingBar;

    private TextView loadingText;

    private RewardCategory rewardCategory = RewardCategory.NONE;

    /**
     * Canvas size stays at 500 x 500 until a loaded document supplies its own.
     */
    private float canvasWidth = 500.0F;

    private float canvasHeight = 500.0F;

    private long loadStartTime = 0L;

    /**
     * Runs only while the activity is alive. A null document or one without paths only shows a
     * parse error toast.
     */
    private void onSvgLoaded(SvgDocument document) {
        if (!isDestroyed()) {
            onEnterEditor();
            hideLoadingView();
            pathView.setPaintListener(this);
            if (document != null && document.getPaths() != null) {
                canvasWidth = document.getWidth();
                canvasHeight = document.getHeight();
                // Texture is switched on for texture images before the document is handed to the
                // view.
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
                    if (colorCountMap.containsKey(colorId)) {
                        int count = colorCountMap.get(colorId).intValue();
                        totalPaintCount += count;
                        ((SvgDocument.BlockEntry) document.getBlocks().get(index)).setBlockCount(count);
                    }
                }
                // 减去已填色的色块，得到每种颜色剩余数量
                for (int index = 0; index < document.getPaths().size(); index++) {
                    int colorId = ((SvgPath) document.getPaths().get(index)).getColorId();
                    if (colorCountMap.containsKey(colorId) && ((SvgPath) document.getPaths().get(index)).isPainted()) {
                        int count = colorCountMap.get(colorId).intValue();
                        paintedCount++;
                        colorCountMap.put(colorId, count - 1);
                    }
                }
                // 只保留还有未填色块的颜色，颜色id从1开始
                int colorId;
                // Block i is taken to belong to color id i + 1, so ids are expected to run from 1
                // with no gaps. Each pass sets index to colorId, which moves it on by one. Colors
                // with nothing left to fill are left out of the list.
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
                if (list.size() > 0) {
                    int firstColorId = list.get(0).getColorId();
                    colorAdapter.setSelectPosition(0);
                    colorAdapter.setPrePosition(0);
                    colorAdapter.setSelectColorId(firstColorId);
                    colorAdapter.notifyDataSetChanged();
                    refreshColorList();
                    // pathView is pointed at the first unfinished color only when the document has
                    // a count map.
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
                    finishPicture(0L);
                }
                updatePaintProgress();
                pathView.setLockCanvas(false);
                pathView.invalidate();
                // The tool guide is shown only on the very first paint, and the flag is cleared
                // before the guide runs.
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
     * Records where the bottom layout first settles, then removes itself, so the entry animation
     * starts once from that position.
     */
    private void onBottomLayoutChanged(View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        bottomLayoutX = view.getX();
        bottomLayoutY = view.getY();
        bottomLayout.removeOnLayoutChangeListener(layoutChangeListener);
        animateBottomLayout(bottomLayout);
    }

    /**
     * paintCount is reset only when a fill timer existed.
     */
    private void stopColorFillTimer() {
        Disposable disposable = colorFillAnimator;
        if (disposable != null) {
            disposable.dispose();
            paintCount = 0;
        }
    }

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
     * A null info logs nothing. Finish and quit events are skipped when isFirstTime() is true.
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
                    // A gift tap also increments the user's tap count before it is logged.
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
     * Looks up the template by id first, and falls back to the name only when that misses and the
     * name is not empty. isRemotePic is only ever set to true here, never cleared.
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

    private void randomizeToolConfig() {
        // A draw in 0..99 picks the tool amounts: 0..39 (40%) gives hint 1 and brush 2, 40..79
        // (40%) gives hint 1 and brush 3, and 80..99 (20%) gives hint 2 and brush 3. The values
        // are pushed to the adapter and popup only if they already exist.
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

    private void updatePaintProgress() {
        if (this.progressView != null) {
            // Progress is a whole percent, truncated. For example, 30 of 120 painted gives 25. If
            // both counts are 0, the NaN result casts to 0.
            this.progressView.setPaintProgress((int) ((((float) paintedCount) / ((float) totalPaintCount)) * 100.0f));
        }
    }

    private void onResetButtonClick(View view) {
        resetPathView();
    }

    /**
     * Expects userProperty to be non-null.
     */
    private void addTapGiftCount() {
        UserPropertyBean property = userProperty;
        property.setTapGiftCount(property.getTapGiftCount() + 1);
    }

    /**
     * The vibrator service is fetched lazily, once. If it cannot be obtained, no vibration
     * happens. Each call buzzes for 15 ms.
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
     * long-press toast is shown once, after the first tap that follows isAnimating2 being set.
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
            if (this.isAnimating2) {
                this.isAnimating2 = false;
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

    private void resetTimerCount() {
        this.paintCount = 0;
    }

    private void onEditButtonClick(View view) {
        MickeyActivity.start(context, "button_edit");
    }

    /**
     * Expects imgInfo to be non-null, because its name goes into the logged location.
     */
    private void onToolShopClick(View view) {
        String url = ActivationUtils.getShopUrl();
        EventUtils.logEvent(this, "taskreward_activity_shop"
                , "location", "edit_" + imgInfo.getName()
                , "url", url
        );
        WebViewActivity.open(context, url);
    }

    private void runDownloadTask(String path, Runnable runnable) {
        paintInfo.scanFile(path, runnable);
    }

    /**
     * The hint animation plays only when no hints are left.
     */
    private void showHintAnimation() {
        if (editHintCount == 0) {
            if (findToolLottie != null && titleText != null) {
                findToolLottie.setAnimation("hint_tool_anim.json");
                titleText.setText(getString(com.calvofen.by.number.paint.ly.pixel.art.cn.R.string.light_ad));
                playHintAnim("edit", 1);
            }
        }
    }

    /**
     * Decides whether an interstitial comes before the picture. It is shown only when every check
     * below passes: the channel is not restricted, the user is not special, there was no reward on
     * entry, an ad is loaded and enabled, and this is not the first paint.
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

        if (showBanner) {
            this.guideShown = true;
        }
        if (null != this.imgInfo) {
            if (this.imgInfo.getIsShowIntroduce()) {
                // The introduce flag is cleared before anything is shown, so the theme
                // introduction appears only once per template.
                this.imgInfo.setIsShowIntroduce(false);
                if (showBanner) {
                    // The flag is set before the ad is shown, so it records which step was waiting
                    // behind the ad.
                    this.isShowingIntroduce = true;
                    showInterstitialAd();
                } else {
                    initThemeIntroduce();
                }
            } else if (showBanner) {
                this.isFirstLaunch = true;
                showInterstitialAd();
            } else {
                // Without an ad or an introduction, the SVG is loaded straight away. If imgInfo is
                // null, nothing is loaded.
                loadSvgFromInfo(this.imgInfo);
            }
        }
    }

    /**
     * With rewardAmount 0 this only dismisses the popup. A double reward multiplies by two, so 3
     * becomes 6. Tool type 1 adds hints and type 2 adds brushes; any other type adds nothing.
     */
    private void applyToolReward(int toolType, int rewardAmount, boolean isDouble) {
        if (null != this.dialogPopup) {
            this.dialogPopup.dismiss();
        }
        if (rewardAmount != 0) {
            int baseCount = isDouble ? rewardAmount * 2 : rewardAmount;
            switch (toolType) {
                case 1:
                    // The local count and appInfo are updated only when appInfo exists, but
                    // addHintCount runs either way.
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
                    // Brush rewards switch the active tool to type 3, not 2.
                    this.setToolType(3);
                    showAddHint(baseCount);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Texture mode is set on the new document before parsing, so the parser sees it.
     */
    private SvgDocument loadSvgEntity(String filePath) throws Exception {
        SvgParser.keepParsing = true;
        SvgDocument entity = new SvgDocument();
        entity.setTexture(isColorTexture);
        SvgParser.parseSvgFile(entity, this.imageName, true);
        return entity;
    }

    /**
     * Returns the color id at position. A position past the end falls back to the first color and
     * scrolls the list to the top. Returns -1 when the list is empty or the adapter or list is
     * null.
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

    private void setupVoiceButton(final String folderName, final ImageView statusIcon, final String audioFileName, View actionButton, final int position) {
        final LottieDrawable animationDrawable = new LottieDrawable();
        LottieCompositionFactory.fromAsset(this, folderName + "/voice_in.json")
                .addListener((LottieComposition animationComposition) -> playVoiceAnimation(animationDrawable, statusIcon, folderName, audioFileName, animationComposition));
        actionButton.setOnClickListener(v -> onFinishClick(position, animationDrawable, v));
    }

    private void sendDelayedMessage(long delayMs) {
        Message message = Message.obtain();
        message.what = 101;
        message.obj = delayMs;
        // Message 101 carries the delay as its payload and is delivered 50 ms after that delay.
        // For example, 1000 gives 1050 ms.
        this.handler.sendMessageDelayed(message, delayMs + 50L);
    }

}
