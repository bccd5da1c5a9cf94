/*
 * Shows the finished coloring template after painting, replays its drawing animation and offers
 * saving, sharing, wallpaper, watermark removal, community comments and, for story templates,
 * voice clips. Arguments from newInstance are read in initView, initData and onCreateAnimation;
 * initData looks up the ImgInfo, picks the file key templateName and starts loadTemplateSvg, which
 * parses a cached or downloaded SVG into SharePathView off the main thread. Save and share taps
 * set shareType, then go through the storage permission request to onPermissionResult, which
 * writes a JPEG and records an MP4 only when they are missing before shareByType acts. Results
 * reach the host only through the ShareListener set with setShareListener.
 */
package app.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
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
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.android.material.snackbar.Snackbar;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.activity.BaseActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.jsonBean.BaseCommentBean;
import com.obtetro.coloringbynumber.jsonBean.CommentBean;
import com.obtetro.coloringbynumber.jsonBean.SubjectBean;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.SharePathView;
import com.priletec.ads.AdController;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhpan.bannerview.BannerViewPager;

import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.ChannelUtils;
import app.prefs.FeatureFlags;
import app.prefs.ImageFileUtil;
import app.prefs.LogUtils;
import app.prefs.MediaScanner;
import app.prefs.ShareFiles;
import app.prefs.SocialPrefs;
import app.prefs.SvgParser;
import app.prefs.SvgSizeReader;
import app.prefs.TikTokShareHelper;

import com.obtetro.coloringbynumber.adapter.SocialCommentAdapter;
import com.obtetro.coloringbynumber.adapter.SocialCommentViewHolder;

import app.popup.LoadingDialogFragment;
import app.popup.ShareMaskAltPopup;
import app.popup.VideoSaveProgressPopup;

import svg.SvgDocument;

import listener.ShareCallback;
import listener.ShareListener;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieCompositionFactory;

import com.permissionx.guolindev.PermissionX;

import io.reactivex.Observable;
import io.reactivex.Observer;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import api.ApiClient;

import config.ServerConfig;

import ads.AdManager;

/**
 * 分享页面的 Fragment
 */
public class ShareFragment extends LazyLoadFragment implements View.OnClickListener {
    /**
     * Created on the first denied permission result and reused; its action keeps the activity
     * captured at creation.
     */
    private Snackbar snackbar;

    private RelativeLayout shareRootLayout;
    private LinearLayout socialLayout;
    private LinearLayout wallpaperLayout;
    private ImageView watermarkIv;
    private ImgInfo imgInfo;
    /**
     * Chosen action for the next permission result: 1 saves, 2 opens the video share popup, 3
     * shares the video to the short-video app checked by package name in shareByType.
     */
    private int shareType;
    /**
     * File key for the saved SVG, JPEG and MP4; initData replaces the argument value with the
     * template id or name before any file is touched.
     */
    private String templateName;

    private SharePathView sharePathView;
    private ShareMaskAltPopup sharePopup;
    private RelativeLayout pathLayout;

    private LoadingDialogFragment loadProgressDialog;
    private PopupWindow removeWatermarkPopup;
    private ShareListener shareListener;
    /**
     * Holds only the most recent SVG load subscription, so onDestroyView can cancel a parse or
     * download still running.
     */
    private Disposable disposable;
    private LottieAnimationView flowerAnimView;
    /**
     * Source size of the SVG, used for the view size in loadTemplateSvg and the wallpaper aspect
     * rule; 0 from the arguments means read it from the stored file.
     */
    private int svgWidth;
    private int svgHeight;
    private VideoSaveProgressPopup savePopup;
    private MediaScanner mediaScanner;
    private boolean isStory;
    private BannerViewPager<CommentBean, SocialCommentViewHolder> commentBanner;
    /**
     * Comment detail link from the subject info reply; stays null until loadComments succeeds, so
     * join_comment does nothing before then.
     */
    private String detailUrl;
    private TextView joinCommentTv;
    private ImageView lightIv;
    private ImageView likeIv;
    /**
     * Set from the arguments in initView; when true the page shows restart and delete actions
     * instead of local share, and slides in from the bottom.
     */
    private boolean fromUserWork = false;
    /**
     * Main-thread handler used to move video-recording callbacks back onto the UI thread before
     * touching popups or files.
     */
    private Handler handler = new Handler();
    private RelativeLayout popRestart;
    private RelativeLayout popDelete;
    /**
     * Time of the last accepted voice tap, used by onVoiceClick to drop taps that follow within
     * 300 ms.
     */
    private long lastClickTime;


    /**
     * Packs every value the fragment needs into its arguments so they survive re-creation; the
     * same keys are read back in initView, initData and onCreateAnimation.
     */
    public static ShareFragment newInstance(long templateId, String templateName,
                                            int svgWidth, int svgHeight,
                                            boolean isTheme,
                                            boolean isStory,
                                            boolean fromUserWork) {
        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("templateId", templateId);
        bundle.putString("templateName", templateName);
        bundle.putInt("svgWidth", svgWidth);
        bundle.putInt("svgHeight", svgHeight);
        bundle.putBoolean("isTheme", isTheme);
        bundle.putBoolean("isStory", isStory);
        bundle.putBoolean("fromUserWork", fromUserWork);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share;
    }

    @Override
    public boolean isLazyLoad() {
        return false;
    }

    @Override
    public void initView() {
        joinCommentTv = rootView.findViewById(R.id.join_comment);
        wallpaperLayout = rootView.findViewById(R.id.rl_set_wallpaper);
        watermarkIv = rootView.findViewById(R.id.iv_watermark);
        shareRootLayout = rootView.findViewById(R.id.rl_view);
        socialLayout = rootView.findViewById(R.id.rl_social);
        pathLayout = rootView.findViewById(R.id.rl_path);
        flowerAnimView = rootView.findViewById(R.id.lottie_flower);
        sharePathView = rootView.findViewById(R.id.share_path_view);
        commentBanner = rootView.findViewById(R.id.banner_comment);
        lightIv = rootView.findViewById(R.id.iv_light);
        likeIv = rootView.findViewById(R.id.iv_like);
        rootView.findViewById(R.id.iv_play).setOnClickListener(this);
        // One full turn around the view's centre (pivot 0.5, 0.5 of its own size) for the light
        // rays behind the picture.
        RotateAnimation mRotateAnimation = new RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(5500); //整个动画持续的时间,一个环形
        // A repeat count of -1 is Animation.INFINITE, so the rotation runs until onDestroyView
        // clears it.
        mRotateAnimation.setRepeatCount(-1); //正无穷大来重复
        mRotateAnimation.setStartOffset(1); //启动反应延迟
        lightIv.setAnimation(mRotateAnimation);
        TextView shareNextTv = rootView.findViewById(R.id.share_next_tv);

        // fromUserWork must be read here rather than in initData, because the branch below decides
        // which buttons exist and which get this fragment as click listener.
        if (getArguments() != null) {
            fromUserWork = getArguments().getBoolean("fromUserWork");
        }
        // Opened from the user's own works: restart and delete appear with their confirm overlays,
        // local share is hidden and the next button reads "share" and shares the video.
        if (fromUserWork) {
            popRestart = rootView.findViewById(R.id.pop_restart);
            popDelete = rootView.findViewById(R.id.pop_delete);
            LinearLayout restartLayout = rootView.findViewById(R.id.rl_restart);
            restartLayout.setVisibility(View.VISIBLE);
            restartLayout.setOnClickListener(this);

            LinearLayout deleteLayout = rootView.findViewById(R.id.rl_delete);
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.setOnClickListener(this);
            rootView.findViewById(R.id.rl_share_local).setVisibility(View.GONE);

            shareNextTv.setText("分享");

            // The cancel buttons only hide their overlays; the confirm buttons go to onClick,
            // which does the database and file work.
            rootView.findViewById(R.id.tv_uw_restart_cancel).setOnClickListener(v -> hidePopRestart(v));

            rootView.findViewById(R.id.delete_cancel_tv).setOnClickListener(v -> hidePopDelete(v));

            rootView.findViewById(R.id.tv_uw_restart_ok).setOnClickListener(this);
            rootView.findViewById(R.id.delete_ok_tv).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.rl_restart).setVisibility(View.GONE);
            rootView.findViewById(R.id.rl_delete).setVisibility(View.GONE);
            rootView.findViewById(R.id.rl_share_local).setOnClickListener(this);
            shareNextTv.setText("继续");
        }

        rootView.findViewById(R.id.share_cancel_iv).setOnClickListener(this);
        rootView.findViewById(R.id.rl_save).setOnClickListener(this);
        rootView.findViewById(R.id.ll_like).setOnClickListener(this);
        joinCommentTv.setOnClickListener(this);
        rootView.findViewById(R.id.iv_watermark).setOnClickListener(this);
        rootView.findViewById(R.id.rl_share_douyin).setOnClickListener(this);
        shareNextTv.setOnClickListener(this);
    }

    /**
     * Used only in the user-work branch of initView, where popRestart was found; elsewhere the
     * field stays null.
     */
    private void hidePopRestart(View v) {
        popRestart.setVisibility(View.GONE);
    }

    private void hidePopDelete(View v) {
        popDelete.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // Without arguments nothing is loaded and the views keep their layout defaults.
        if (getArguments() == null) {
            return;
        }

        isStory = getArguments().getBoolean("isStory", false);
        boolean isTheme = getArguments().getBoolean("isTheme", false);
        long templateId = getArguments().getLong("templateId", -1);
        templateName = getArguments().getString("templateName");
        svgWidth = getArguments().getInt("svgWidth");
        svgHeight = getArguments().getInt("svgHeight");

        // A width of 0 means the caller did not know the size; the size is then read from the
        // stored SVG under the template id, with index 0 the width and index 1 the height.
        if (svgWidth == 0) {
            int[] svgSize = SvgSizeReader.readSvgSize(String.valueOf(templateId));
            svgWidth = svgSize[0];
            svgHeight = svgSize[1];
        }

        // Lookup by id first, then by the template name; if both miss, the method stops before the
        // SVG, social or wallpaper setup.
        imgInfo = GreenDaoUtils.queryTemplateById(templateId);
        if (imgInfo == null && !TextUtils.isEmpty(templateName)) {
            imgInfo = GreenDaoUtils.queryTemplate(templateName);
        }
        if (imgInfo == null) {
            return;
        }

        // Decides the file key used from here on: the numeric id for one user group, the template
        // name otherwise, so files are saved and found under that same key.
        if (AppPreferences.getNewUser220()) {
            templateName = String.valueOf(imgInfo.getId());
        } else {
            templateName = imgInfo.getName();
        }

        loadTemplateSvg();

        // ===== 社区按钮显示规则 =====
        boolean canShowSocial;
        // Community type 1 is required for any social UI; theme and story templates further need
        // the feature flag, while other templates always show it under type 1.
        if (SocialPrefs.getUserCommunityType() == 1) {
            if (isTheme || isStory) {
                canShowSocial = FeatureFlags.isSocialEnabled();
            } else {
                canShowSocial = true;
            }
        } else {
            canShowSocial = false;
        }

        if (canShowSocial) {
            socialLayout.setVisibility(View.VISIBLE);
            socialLayout.setOnClickListener(this);
            loadComments();
        } else {
            // Hiding the comment and like rows as well keeps their click targets out of reach when
            // the social entry is off.
            rootView.findViewById(R.id.ll_comment).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_like).setVisibility(View.GONE);
            socialLayout.setVisibility(View.GONE);
        }

        // ===== 设置壁纸入口的显示条件 =====
        boolean canWallpaper = imgInfo.getName().startsWith("t")
                && ((float) svgHeight / svgWidth > 1.7f || (imgInfo.getTag() != null && imgInfo.getTag().contains("1")));

        if (canWallpaper) {
            wallpaperLayout.setOnClickListener(this);
            wallpaperLayout.setVisibility(View.VISIBLE);
            // When both the wallpaper and social entries are shown, the short-video share button
            // is removed from the row.
            if (canShowSocial) {
                rootView.findViewById(R.id.rl_share_douyin).setVisibility(View.GONE);
            }
        } else {
            wallpaperLayout.setVisibility(View.GONE);
        }

        // For user works with social shown, the short-video share button is hidden as well,
        // whatever the wallpaper rule decided.
        if (fromUserWork) {
            if (canShowSocial) {
                rootView.findViewById(R.id.rl_share_douyin).setVisibility(View.GONE);
            }
        }

        if (isStory) {
            setupStoryVoices();
        } else {
            ViewGroup storyVoiceLl = rootView.findViewById(R.id.story_voice_ll);
            storyVoiceLl.setVisibility(View.GONE);
        }
    }

    /**
     * Worked example: a real screen height of 2340 px and a usable height of 2200 px give 140 px;
     * when getRealScreenHeight fails it returns 0 and the result here is negative.
     */
    public static int getNavigationBarHeight(Context context) {
        // 虚拟键的高度 = 屏幕高度 - 可用显示区域的高度
        // 获取整个屏幕的高度
        int screenHeight = getRealScreenHeight(context);
        // 可用显示区域的高度
        int displayHeight = getDisplayHeight(context);
        return screenHeight - displayHeight;
    }

    /**
     * 通过反射调用 getRealMetrics 获取屏幕真实高度
     *
     * @param context context
     * @return 屏幕真实高度，失败时为 0
     */
    public static int getRealScreenHeight(Context context) {
        int realHeight = 0;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        // getRealMetrics is reached by reflection; any failure is only printed and leaves the
        // height at 0.
        try {
            Class.forName("android.view.Display")
                    .getMethod("getRealMetrics", DisplayMetrics.class)
                    .invoke(display, metrics);
            realHeight = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }

    /**
     * 获取 getMetrics 得到的可用显示区域的高度
     *
     * @param context context
     * @return 可用显示区域的高度
     */
    public static int getDisplayHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        // getMetrics reports the area available to the app, which excludes system decorations such
        // as a navigation bar, unlike getRealMetrics above.
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Shows one voice button per audio URL, using the existing children of story_voice_ll; extra
     * URLs beyond the child count get no button, and unused children keep their layout visibility.
     */
    private void setupStoryVoices() {
        ViewGroup storyVoiceLl = rootView.findViewById(R.id.story_voice_ll);
        boolean hasV = hasAudio(imgInfo);
        if (hasV) {
            String[] urls = getAudioUrls(imgInfo);
            int audioCount = urls.length;
            int voiceCount = storyVoiceLl.getChildCount();
            for (int i = 0; i < audioCount; i++) {
                if (i < voiceCount) {
                    FrameLayout subView = (FrameLayout) storyVoiceLl.getChildAt(i);
                    subView.setVisibility(View.VISIBLE);
                    // Each voice child is a FrameLayout whose second child is the icon that
                    // receives the Lottie drawables.
                    ImageView iv = (ImageView) subView.getChildAt(1);
                    setupShareVoice(iv, subView, i);
                }
            }
            storyVoiceLl.setVisibility(View.VISIBLE);
        } else {
            storyVoiceLl.setVisibility(View.GONE);
        }
    }
    /**
     * 检测某个关卡（模板）是否有音频
     *
     * @param imgInfo 某个关卡的图片信息
     * @return 是否包含音频的布尔类型结果
     */
    private boolean hasAudio(ImgInfo imgInfo) {
        // Any one of the three fields being non-empty counts, although getAudioUrls drops the
        // multi-audio field when no audio domain is set.
        String audio1 = imgInfo.getAudio1();
        String audio2 = imgInfo.getAudio2();
        String audios = imgInfo.getAudios();
        return !TextUtils.isEmpty(audio1) || !TextUtils.isEmpty(audio2) || !TextUtils.isEmpty(audios);
    }

    /**
     * Binds one voice button: the URL for this index comes from getAudioUrl, and the Lottie assets
     * are read from the "share" asset folder.
     */
    private void setupShareVoice(ImageView iv, View rootView, int voiceIndex) {
        String shareDir = "share";
        String audioUrl = getAudioUrl(imgInfo, voiceIndex);
        setupVoiceButton(shareDir, iv, audioUrl, rootView, voiceIndex);
    }
    /**
     * Loads the intro animation asynchronously and wires the click; a tap starts the intro
     * drawable, whose end triggers playback, so the voice chain begins in onVoiceClick.
     */
    private void setupVoiceButton(final String assetDir, final ImageView iv, final String audioUrl, final View root, final int voiceIndex) {
        final LottieDrawable inLottieDrawable = new LottieDrawable();
        LottieCompositionFactory
                .fromAsset(appContext, assetDir + "/voice_in.json")
                .addListener(result -> playVoiceAnimation(inLottieDrawable, iv, assetDir, audioUrl, result));
        root.setOnClickListener(v -> onVoiceClick(voiceIndex, inLottieDrawable, v));
    }

    /**
     * Repeat count 0 makes the intro play once, so its end listener fires once per tap and moves
     * on to the looping play animation and the audio.
     */
    private void playVoiceAnimation(final LottieDrawable inLottieDrawable, final ImageView iv, final String assetDir, final String audioUrl, LottieComposition result) {
        inLottieDrawable.setComposition(result);
        inLottieDrawable.setRepeatCount(0);
        iv.setImageDrawable(inLottieDrawable);
        inLottieDrawable.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LottieCompositionFactory
                        .fromAsset(appContext, assetDir + "/voice_play.json")
                        .addListener(result -> playVoicePlay(iv, audioUrl, assetDir, inLottieDrawable, result));
            }
        });
    }

    /**
     * The play animation loops (repeat -1) while audio runs; the outro drawable is created empty
     * here and gets its composition in playOut after the audio completion callback.
     */
    private void playVoicePlay(final ImageView iv, final String audioUrl, final String assetDir, final LottieDrawable inLottieDrawable, LottieComposition playLottieDrawable) {
        LottieDrawable playLottie = new LottieDrawable();
        playLottie.setComposition(playLottieDrawable);
        playLottie.setRepeatCount(-1);
        iv.setImageDrawable(playLottie);
        playLottie.start();
        LottieDrawable outLottieDrawable = new LottieDrawable();
        outLottieDrawable.clearComposition();
        // Without a soundPlayer no audio plays, and the looping play animation stays on the
        // icon.
        if (((BaseActivity) appContext).soundPlayer != null) {
            ((BaseActivity) appContext).soundPlayer.play(audioUrl,
                    mediaPlayer -> playVoiceOut(assetDir, outLottieDrawable, inLottieDrawable, iv, mediaPlayer));
        }
    }

    /**
     * Called from the sound player's completion callback; it loads the outro asset and hands the
     * composition to playOut.
     */
    private void playVoiceOut(final String assetDir, final LottieDrawable outLottieDrawable, final LottieDrawable inLottieDrawable, final ImageView iv, MediaPlayer mediaPlayer) {
        LottieCompositionFactory
                .fromAsset(appContext, assetDir + "/voice_out.json")
                .addListener(result -> playOut(outLottieDrawable, inLottieDrawable, iv, result));
    }

    /**
     * After the outro finishes, the intro drawable is rewound to frame 0 and shown again,
     * returning the button to its idle look for the next tap.
     */
    private void playOut(final LottieDrawable outLottieDrawable, final LottieDrawable inLottieDrawable, final ImageView iv, LottieComposition result) {
        outLottieDrawable.setComposition(result);
        outLottieDrawable.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                inLottieDrawable.setFrame(0);
                iv.setImageDrawable(inLottieDrawable);
            }
        });
        iv.setImageDrawable(outLottieDrawable);
        outLottieDrawable.start();
    }

    /**
     * Two guards: taps within 300 ms of the last accepted tap are dropped, and a tap while audio
     * is already playing is ignored, so only one clip plays at a time.
     */
    private void onVoiceClick(final int voiceIndex, final LottieDrawable inLottieDrawable, View v) {
        if (System.currentTimeMillis() - lastClickTime <= 300) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (((BaseActivity) appContext).soundPlayer.isPlaying()) {
            return;
        }
        // The tap is tracked before the animation starts, with the voice index and the "finish"
        // stage.
        EventUtils.trackVoicePlay(appContext, imgInfo, voiceIndex, "finish");

        inLottieDrawable.start();
    }

    /**
     * Story templates resolve the URL through AppUtils by index; otherwise index 0 maps to the
     * first audio field and any other index to the second.
     */
    private String getAudioUrl(ImgInfo imgInfo, int voiceIndex) {
        if (isStory) {
            return AppUtils.getStoryAudioUrl(imgInfo, voiceIndex);
        } else {
            if (voiceIndex == 0) {
                return imgInfo.getAudio1();
            } else {
                return imgInfo.getAudio2();
            }
        }
    }

    /**
     * @return 某个关卡（模板）非空的音频地址数组
     */
    private String[] getAudioUrls(ImgInfo imgInfo) {
        // Order matters: the list index is the voice index used by the buttons, so the first field
        // comes first, then the second, then the split multi-audio entries.
        List<String> urls = new LinkedList<>();

        //第一节音频
        String audio1 = imgInfo.getAudio1();
        //第二节音频
        String audio2 = imgInfo.getAudio2();
        //多音频
        String audios = imgInfo.getAudios();

        if (!TextUtils.isEmpty(audio1)) urls.add(audio1);
        if (!TextUtils.isEmpty(audio2)) urls.add(audio2);
        // Multi-audio entries are relative and need the audio domain as prefix; for example domain
        // "d/" with "x,y" adds "d/x" and "d/y", and with no domain they are skipped.
        if (!TextUtils.isEmpty(audios)) {
            String prefix = imgInfo.getAudioDomain();
            if (!TextUtils.isEmpty(prefix)) {
                if (audios.contains(",")) {
                    String[] split = audios.split(",");
                    for (String s : split) {
                        urls.add(prefix + s);
                    }
                } else {
                    urls.add(prefix + audios);
                }
            }
        }

        return urls.toArray(new String[0]);
    }

    /**
     * Writes the downloaded stream to the template file first, then parses that file, so the parse
     * reads the same copy later loads find as cached.
     */
    private SvgDocument buildSvgEntityFromStream(boolean isTheme, InputStream svgStream) throws Exception {
        //开始解析数据
        SvgParser.keepParsing = true;
        ImageFileUtil.saveStreamToFiles(templateName, svgStream, isTheme);
        SvgDocument svgDocument = new SvgDocument();
        svgDocument.setTheme(isTheme);
        SvgParser.parseSvgFile(svgDocument, templateName, true);
        return svgDocument;
    }

    /**
     * Parses the already cached file under templateName; the name argument is not read.
     */
    private SvgDocument buildSvgEntity(boolean isTheme, String name) throws Exception {
        //开始解析数据
        SvgParser.keepParsing = true;
        SvgDocument svgDocument = new SvgDocument();
        svgDocument.setTheme(isTheme);
        SvgParser.parseSvgFile(svgDocument, templateName, true);
        return svgDocument;
    }

    /**
     * 弹出分享视频的窗口
     *
     * @param s 视频文件路径
     */
    private void showSharePopup(final String s) {
        // The popup is created once and reused, but the listener is replaced on every call so it
        // captures the current video path.
        if (sharePopup == null) {
            sharePopup = new ShareMaskAltPopup(appContext);
        }
        // Both callbacks dismiss the popup first and then share the same file, one as a direct
        // share (true) and one as a timeline share (false).
        sharePopup.setListener(new ShareCallback() {
            @Override
            public void onShareFriend() {
                sharePopup.dismiss();
                ShareFiles.shareVideoToWeChatOrQq(appContext, true, s);
            }

            @Override
            public void onShareTimeline() {
                sharePopup.dismiss();
                ShareFiles.shareVideoToWeChatOrQq(appContext, false, s);
            }
        });
        sharePopup.showAtLocation(shareRootLayout, Gravity.BOTTOM, 0, 0);
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }


    @Override
    public void releaseResources() {

    }

    /**
     * Hides the watermark icon and marks the path view as subscribed; both are null-checked
     * because ad callbacks can arrive after the views are gone.
     */
    private void removeWatermark() {
        if (watermarkIv != null) {
            watermarkIv.setVisibility(View.GONE);
        }
        if (sharePathView != null) {
            sharePathView.setUserSubscription(true);
        }
    }

    /**
     * 拉取作品的评论并填充评论轮播
     */
    private void loadComments() {
        // A base URL containing "192.168" takes the path without the "api/" prefix; any other base
        // URL takes the prefixed path.
        String baseUrl = ServerConfig.getBaseUrl();
        String url = baseUrl
                + (baseUrl != null && baseUrl.contains("192.168") ? "subject/get.subject.info" : "api/subject/get.subject.info");
        CommentBean requestBean = new CommentBean();
        requestBean.module_id = imgInfo.getName();
        requestBean.game_type = 2;
        // The request names the template by its name, game type 2, and a completed-image URL built
        // from the template name with an "_ok.jpg" suffix.
        requestBean.image_url = "http://cdn.example/resource/gallery/complete/" + imgInfo.getName() + "_ok.jpg";
        ApiClient.getApi()
                .getSubjectInfo(url, requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseCommentBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseCommentBean bean) {
                        List<CommentBean> comments = bean.comments_info;
                        if (comments != null && comments.size() > 0) {
                            // Entries with empty text are removed in place through the iterator,
                            // so bean.comments_info below holds only comments with text.
                            Iterator<CommentBean> iterator = bean.comments_info.iterator();
                            while (iterator.hasNext()) {
                                if (TextUtils.isEmpty(iterator.next().text)) {
                                    iterator.remove();
                                }
                            }
                        }
                        // The banner is set up on every reply, auto-scrolling with a 1200 ms
                        // scroll and its indicator hidden (8 is View.GONE), tied to this
                        // fragment's lifecycle.
                        commentBanner.setAutoPlay(true).setScrollDuration(1200).setIndicatorVisibility(8).setLifecycleRegistry(getLifecycle()).setOrientation(1).setAdapter(new SocialCommentAdapter());
                        List<CommentBean> filteredComments = bean.comments_info;
                        if (filteredComments != null && filteredComments.size() > 0) {
                            commentBanner.create(bean.comments_info);
                        } else {
                            List<CommentBean> placeholder = new ArrayList<>();
                            placeholder.add(new CommentBean());
                            commentBanner.create(placeholder);
                        }
                        SubjectBean subjectInfo = bean.subject_info;
                        // detailUrl is set only when the reply carries a non-empty link; otherwise
                        // the previous value stays and join_comment stays inactive.
                        if (subjectInfo != null && !TextUtils.isEmpty(subjectInfo.detail_url)) {
                            detailUrl = bean.subject_info.detail_url;
                        }
                    }

                    // Network failures are ignored: the banner is never created and detailUrl
                    // stays null.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void loadTemplateSvg() {
        // Theme templates are those whose name starts with "t"; the flag selects the storage
        // location of the SVG file.
        boolean isTheme = imgInfo.getName().startsWith("t");
        // Special users and restricted channels see no watermark; the path view is marked
        // subscribed so its output carries no watermark either.
        if (AppPreferences.getSpecialUser(appContext)) {
            sharePathView.setUserSubscription(true);
            watermarkIv.setVisibility(View.GONE);
        } else if (ChannelUtils.isChannelRestricted(appContext)) {
            sharePathView.setUserSubscription(true);
            watermarkIv.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams pathLayoutParams = (RelativeLayout.LayoutParams) pathLayout.getLayoutParams();
        // Portrait SVGs get a fixed height and a width scaled by the aspect ratio; for example, if
        // the two dimensions resolve to 32 and 740 px, a 600x1200 SVG gets width 32 + 708 / 1200 x
        // 600 = 386 px and height 740 px.
        if (svgHeight > svgWidth) {
            pathLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.dp_26);//竖图
            float minHW = getResources().getDimension(R.dimen.dp_16);
            float maxHW = getResources().getDimension(R.dimen.dp_370);
            sharePathView.getLayoutParams().width = (int) (minHW + (maxHW - minHW) / (float) svgHeight * svgWidth);
            sharePathView.getLayoutParams().height = (int) maxHW;
        } else {
            pathLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.dp_64);//横图
            sharePathView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.dp_278);
            sharePathView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dp_278);
        }
        // Cached case: the view loads the template at once, and only the parse runs on the io
        // thread.
        if (AppUtils.hasLocalSvg(templateName, isTheme)) {
            //缓存
            sharePathView.loadTemplate(isTheme, appContext, templateName);
            Observable
                    .just(templateName).map(s -> buildSvgEntity(isTheme, s))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SvgDocument>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(SvgDocument svgDocument) {
                            if (flowerAnimView != null) {
                                flowerAnimView.setAnimation("lottie_flower.json");
                                flowerAnimView.playAnimation();
                            }
                            sharePathView.setSvgEntity(svgDocument);
                            sharePathView.playPathAnimation();
                            sharePathView.invalidate();
                        }

                        // A parse failure deletes the cached file, so the next visit downloads it
                        // again instead of failing on the same file.
                        @Override
                        public void onError(Throwable e) {
                            File f = new File(AppUtils.getSvgFilePath(templateName, isTheme));
                            if (f.exists()) {
                                f.delete();
                            }
                            AppUtils.showErrorToast(R.string.pares_svg_err);
                            CrashReport.postCatchedException(e);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            //下载
            showLoadingDialog();

            ApiClient
                    .getApi()
                    .download(imgInfo.getContentUrl())
                    .subscribeOn(Schedulers.io())
                    .map(ResponseBody::byteStream)
                    .map(svgStream -> buildSvgEntityFromStream(isTheme, svgStream))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SvgDocument>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(SvgDocument svgDocument) {
                            // loadTemplate runs only after the downloaded file was saved and
                            // parsed, because it reads the template from storage.
                            sharePathView.loadTemplate(isTheme, appContext, templateName);
                            if (flowerAnimView != null) {
                                flowerAnimView.setAnimation("lottie_flower.json");
                                flowerAnimView.playAnimation();
                            }
                            sharePathView.setSvgEntity(svgDocument);
                            sharePathView.playPathAnimation();
                            sharePathView.invalidate();
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            LogUtils.debug(e.getMessage());
                            AppUtils.showErrorToast(R.string.pares_svg_err);
                            CrashReport.postCatchedException(e);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown order: popups and animations stop first, the pending SVG load is cancelled, and
        // the path view releases its resources before the base class clears the view.
        LogUtils.log("LY===","destroyShareFragmentView");
        if (sharePopup != null) {
            if (sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
            sharePopup = null;
        }
        if (lightIv != null) {
            lightIv.removeCallbacks(null);
            lightIv.clearAnimation();
        }

        if (disposable != null) {
            disposable.dispose();
        }
        if (sharePathView != null) {
            sharePathView.release();
        }
        super.onDestroyView();
    }

    /**
     * 将当前模板转为图片，保存为 jpg
     */
    private void saveTemplateBitmap() {
        if (sharePathView == null) {
            return;
        }
        // The bitmap is recycled right after saving, so this fragment never keeps it.
        Bitmap bitmap = sharePathView.getTemplateBitmap();
        if (bitmap != null) {
            ShareFiles.saveJpeg(bitmap, templateName);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Opens this app's details page in system settings; if that intent throws, the general
     * settings screen opens instead.
     */
    private void openAppSettings(Activity activity) {
        try {
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(localIntent);
        } catch (Exception e) {
            Intent localIntent = new Intent("android.settings.SETTINGS");
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(localIntent);
        }
    }

    private void showSettingsSnackbar() {
        // Showing again while visible is skipped; creation happens once, later calls only re-show
        // the same snackbar.
        if (snackbar != null && snackbar.isShown()) return;
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (snackbar == null) {
            snackbar = Snackbar.make(shareRootLayout, "点击前往设置", Snackbar.LENGTH_LONG)
                    .setAction("设置", view -> onSettingsClick(activity, view));
        }

        snackbar.show();
    }

    private void onSettingsClick(Activity activity, View view) {
        openAppSettings(activity);
    }

    @Override
    public void onClick(View v) {
        // Every action below needs the hosting context, so clicks after detachment are dropped.
        if (appContext == null) return;

        switch (v.getId()) {
            case R.id.rl_set_wallpaper:
                // The wallpaper is applied on the io thread. A failure, a missing bitmap included,
                // shows a failure toast.
                Observable
                        .just("").map(new ThemeStoreCallback(this))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                                       @Override
                                       public void onSubscribe(Disposable d) {
                                       }

                                       @Override
                                       public void onNext(String wallpaper) {

                                           if (imgInfo != null) {
                                               EventUtils.trackEvent(appContext, "SetWallpaper", EventUtils.buildTemplateParams(imgInfo));
                                           }
                                           Toast.makeText(appContext, "设置成功", Toast.LENGTH_SHORT).show();
                                       }

                                       @Override
                                       public void onError(Throwable e) {
                                           Toast.makeText(appContext, "设置失败", Toast.LENGTH_SHORT).show();
                                       }

                                       @Override
                                       public void onComplete() {
                                       }
                                   }
                        );
                break;

            case R.id.rl_social:
                if (imgInfo != null) {
                    EventUtils.trackEvent(appContext, "tap_social", EventUtils.buildTemplateParams(imgInfo));
                    if (shareListener != null) {
                        shareListener.onSocial(imgInfo.getName());
                    }
                }
                break;

            case R.id.join_comment:
                if (imgInfo == null) {
                    return;
                }
                if (appContext != null) {
                    EventUtils.trackEvent(appContext, "tap_social_discuss", "pic_id", imgInfo.getName());
                    EventUtils.trackEvent(appContext, "tap_social", EventUtils.buildTemplateParams(imgInfo));
                    // The comment tap is tracked even when detailUrl is still empty; only the
                    // hand-off to the host needs the link.
                    if (shareListener != null && !TextUtils.isEmpty(detailUrl)) {
                        shareListener.onComment(detailUrl);
                    }
                }
                break;
            case R.id.iv_watermark:
                if (imgInfo == null) {
                    return;
                }
                showWatermarkPopup();
                break;
            // These two ids belong to the watermark popup, whose views send their clicks here from
            // showWatermarkPopup.
            case R.id.remove_water_mark_rl:
                showRewardVideoAd();
                break;
            case R.id.remove_water_mark_dismiss_iv:
                dismissWatermarkPopup();
                break;
            case R.id.rl_save:
                if (imgInfo == null) {
                    return;
                }
                // Save, short-video share and local share all go through the storage permission
                // request; only shareType tells shareByType afterwards which action to run.
                shareType = 1;
                requestStoragePermission();
                break;
            case R.id.rl_share_douyin:
                if (imgInfo == null) {
                    return;
                }
                shareType = 3;
                requestStoragePermission();
                break;
            case R.id.rl_share_local:
                if (imgInfo == null) {
                    return;
                }
                shareType = 2;
                requestStoragePermission();
                break;
            case R.id.iv_play:
                if (this.sharePathView != null && imgInfo != null) {
                    this.sharePathView.playPathAnimation();
                }
                break;
            case R.id.share_next_tv:
                // For user works the next button acts as local share (type 2); otherwise it hands
                // control to the host.
                if (fromUserWork && imgInfo != null) {
                    this.shareType = 2;
                    requestStoragePermission();
                } else {
                    if (shareListener != null) {
                        shareListener.onNext();
                    }
                }
                break;
            case R.id.share_cancel_iv:
                if (shareListener != null) {
                    shareListener.onClose();
                }
                break;
            // Restart and delete only reveal their confirm overlays; the actual work is in the
            // confirm cases below.
            case R.id.rl_restart:
                if (this.popRestart != null && imgInfo != null) {
                    this.popRestart.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.rl_delete:
                if (this.popDelete != null && imgInfo != null) {
                    this.popDelete.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_uw_restart_ok:
                // Confirm buttons are guarded against fast repeated taps, since each removes
                // database rows and files.
                if (AppUtils.isFastClick())
                    return;
                // Restart: the saved work and its paint file are removed, the template is reset to
                // unpainted with progress 0, and painting reopens from scratch.
                UserWork userWork = GreenDaoUtils.queryProductByImgInfo(imgInfo);
                if (userWork == null) {
                    AppUtils.showToast("貌似出现了问题.");
                    return;
                }
                GreenDaoUtils.deleteUserWork(userWork);
                // The progress file lives in the app's private files directory, named from the
                // work name plus "paint".
                File fpfA = new File(AppUtils.getAppContext().getFilesDir().getAbsolutePath() + "/" + AppUtils.getWorkName(userWork) + "paint");
                fpfA.delete();
                if (imgInfo != null) {
                    imgInfo.setIsSubscriptionUsed(1);
                    imgInfo.setPaintProgress(0);
                    imgInfo.setIsPainted(0);
                    imgInfo.setToolGiftCount(-1);
                    imgInfo.setEnterLocation("my");
                    GreenDaoUtils.updateTemplate(imgInfo);
                }
                // Two event codes are posted on the default bus so other subscribers can react to
                // the change.
                EventBus.getDefault().post(new MessageEvent<>(1000));
                EventBus.getDefault().post(new MessageEvent<>(1002));
                AppUtils.openPaintActivity(appContext, userWork, false, "normal");
                if (shareListener != null) {
                    shareListener.onClose();
                }
                break;
            case R.id.delete_ok_tv:
                if (AppUtils.isFastClick())
                    return;
                UserWork userWork1 = GreenDaoUtils.queryProductByImgInfo(imgInfo);
                if (userWork1 == null) {
                    AppUtils.showToast("貌似出现了问题.");
                    return;
                }
                // Delete follows the same steps as restart but resets the subscription flag to 0,
                // sets no enter location and opens no painting screen.
                GreenDaoUtils.deleteUserWork(userWork1);
                File fpfB = new File(AppUtils.getAppContext().getFilesDir().getAbsolutePath() + "/" + AppUtils.getWorkName(userWork1) + "paint");
                fpfB.delete();
                if (imgInfo != null) {
                    imgInfo.setIsSubscriptionUsed(0);
                    imgInfo.setPaintProgress(0);
                    imgInfo.setIsPainted(0);
                    imgInfo.setToolGiftCount(-1);
                    GreenDaoUtils.updateTemplate(imgInfo);
                }
                EventBus.getDefault().post(new MessageEvent<>(1000));
                EventBus.getDefault().post(new MessageEvent<>(1002));
                if (shareListener != null) {
                    shareListener.onClose();
                }
                break;
        }
    }

    /**
     * 显示激励视频广告
     */
    private void showRewardVideoAd() {
        if (appContext == null) {
            return;
        }
        // The request is tracked before the readiness check, so it is counted even when no ad can
        // be shown.
        EventUtils.trackRewardRequest(appContext, "watermark");
        AppUtils.trackEventToken("60n4bm");
        // A ready ad closes the watermark popup first; with no ad ready, only a toast is shown and
        // the watermark stays.
        if (AdManager.isRewardVideoReady((AppCompatActivity) appContext)) {
            dismissWatermarkPopup();
            AdController.instance().showRewardVideo(
                    (AppCompatActivity) appContext,
                    "RV_REMOVE_WATER", new AdController.VideoAdListener() {

                        // On completion the watermark is removed and the reward count is raised by
                        // one and sent as a user property.
                        @Override
                        public void omComplete() {
                            if (appContext != null) {
                                removeWatermark();
                                EventUtils.trackRewardEnd(appContext, "watermark");
                                EventUtils.trackRewardComplete(appContext, "watermark");
                                UserPropertyBean userPropertyBean = GreenDaoUtils.queryUserPropertyBean();
                                userPropertyBean.setReward_watched(userPropertyBean.getReward_watched() + 1);
                                EventUtils.setUserProperty(appContext, "reward_watched", userPropertyBean.getReward_watched());
                            }
                        }

                        @Override
                        public void onOpen() {
                            EventUtils.trackRewardShow(appContext);
                        }

                        // Closing the ad also calls removeWatermark and tracks the end, so the
                        // watermark goes on close as well as on completion.
                        @Override
                        public void onClose() {
                            removeWatermark();
                            EventUtils.trackRewardEnd(appContext, "watermark");
                        }
                    }
            );
        } else {
            AppUtils.showToast(PaintByNumberApplication.getInstance().getString(R.string.light_text));
        }
    }

    public void showWatermarkPopup() {
        if (imgInfo != null) {
            EventUtils.trackEvent(appContext, "tap_watermark", EventUtils.buildTemplateParams(imgInfo));
        }
        // The popup is inflated once and kept; clipping is turned off so the full-size window may
        // extend past the screen bounds.
        if (removeWatermarkPopup == null) {
            View view = LayoutInflater.from(appContext).inflate(R.layout.popupwindow_remove_water_mark, null);
            removeWatermarkPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.findViewById(R.id.remove_water_mark_dismiss_iv).setOnClickListener(this);
            removeWatermarkPopup.setAnimationStyle(R.style.anim_popupWindow);
            removeWatermarkPopup.setClippingEnabled(false);
            view.findViewById(R.id.remove_water_mark_rl).setOnClickListener(this);
            view.findViewById(R.id.remove_water_mark_dismiss_iv).setOnClickListener(this);
        }
        removeWatermarkPopup.showAtLocation(shareRootLayout, Gravity.NO_GRAVITY, 0, 0);
    }

    public void dismissWatermarkPopup() {
        if (removeWatermarkPopup != null) {
            removeWatermarkPopup.dismiss();
        }
    }

    @Override
    @Nullable
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only user-work pages use the custom slide; other pages keep the base class animation.
        if (getArguments() != null && getArguments().getBoolean("fromUserWork")) {
            Animation animation;
            if (enter) {
                // Enter slides from one full own height below (Y delta 1) up to place (0); exit
                // does the reverse, each over 300 ms.
                animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1,
                        Animation.RELATIVE_TO_SELF, 0);
            } else {
                animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1);
            }
            animation.setDuration(300);
            return animation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    private void showSavePopup() {
        // The scanner is created before the activity check, so scanFiles later finds it even when
        // the popup itself is skipped.
        if (mediaScanner == null) {
            mediaScanner = new MediaScanner(appContext);
        }
        if (appContext == null || ((Activity) appContext).isFinishing() || ((Activity) appContext).isDestroyed()) {
            return;
        }

        // A new progress popup is made for each recording; dismissSavePopup closes the latest one.
        savePopup = new VideoSaveProgressPopup(appContext);
        savePopup.showAtLocation(shareRootLayout, Gravity.NO_GRAVITY, 0, 0);
    }

    private void dismissSavePopup() {
        // Popups are not dismissed once the activity is finishing or destroyed.
        if (appContext == null || ((Activity) appContext).isFinishing() || ((Activity) appContext).isDestroyed()) {
            return;
        }
        if (savePopup != null) {
            savePopup.dismiss();
        }
    }

    private void updateSaveProgress(int progress) {
        if (savePopup != null) {
            savePopup.setProgress(progress);
        }
    }

    private void shareByType() {
        if (appContext == null) {
            return;
        }
        switch (shareType) {
            case 1:
                // Type 1 needs no more work, since the JPEG and video were already written before
                // this call.
                AppUtils.showToastRes(R.string.saved);
                break;
            case 2:
                if (imgInfo != null) {
                    EventUtils.trackEvent(getActivity(), "tap_share", EventUtils.buildTemplateParams(imgInfo));
                }
                // Type 2 shares the recorded MP4 from the "Paint By Number" folder in external
                // storage; if the file is missing nothing happens.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/", templateName + ".mp4");
                if (file.exists()) {
                    showSharePopup(file.getAbsolutePath());
                }
                break;
            case 3:
                if (imgInfo != null) {
                    EventUtils.trackEvent(appContext, "tap_share", EventUtils.buildTemplateParams(imgInfo));
                }
                // Type 3 needs the app with this package installed; otherwise a toast asks the
                // user to install it.
                if (AppUtils.isAppInstalled(AppUtils.getAppContext(), "com.ss.android.ugc.aweme")) {
                    File videoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/", templateName + ".mp4");
                    if (videoFile.exists()) {
                        String videoPath = videoFile.getAbsolutePath();
                        TikTokShareHelper.share(appContext, videoPath, "video", null);
                    }
                } else {
                    AppUtils.showToast("请安装抖音");
                }
                break;
        }
    }

    private void scanFiles(String... args) {
        // Calls with an odd number of paths are ignored; with the two paths from
        // onPermissionResult, each file is scanned on its own with no MIME type.
        if (AppUtils.getAppContext() == null || args == null || args.length % 2 != 0) {
            return;
        }
        for (String filename : args) {
            mediaScanner.scanFile(filename, null);
        }
    }

    private void showLoadingDialog() {
        // A new dialog is shown on each call through the child fragment manager, and
        // dismissLoadingDialog closes the latest one.
        loadProgressDialog = LoadingDialogFragment.newInstance();
        loadProgressDialog.show(getChildFragmentManager(), "loadProgressDialog");
    }

    private void dismissLoadingDialog() {
        if (loadProgressDialog != null) {
            loadProgressDialog.dismiss();
        }
    }

    /**
     * 请求存储写入权限
     */
    private void requestStoragePermission() {
        // Asks only for external storage write access; the result is handled in
        // onPermissionResult.
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request((allGranted, granted, deniedForever) -> {
                    onPermissionResult(allGranted, granted, deniedForever);
                });
    }

    private void onPermissionResult(boolean allGranted, List<String> granted, List<String> deniedForever) {
        // When access is refused, a snackbar links to the app settings and no file is written.
        if (!allGranted) {
            showSettingsSnackbar();
            return;
        }

        // The JPEG is written only if no file with this template name exists yet, so a second tap
        // reuses the first export.
        if (!new File(Environment.getExternalStorageDirectory() + "/Paint By Number/", templateName + ".jpg").exists()) {
            saveTemplateBitmap();
        }
        // The video is recorded only when missing; in that case sharing runs after recording
        // succeeds, otherwise it runs at once.
        if (!new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/", templateName + ".mp4").exists()) {
            showSavePopup();
            ImageFileUtil.createAlbumDir();
            if (sharePathView != null) {
                sharePathView.setVideoFileName(templateName);
                sharePathView.recordVideo(new SharePathView.ProgressListener() {
                    @Override
                    public void onProgress(final int progressRate) {
                        LogUtils.debug("progressRate=" + progressRate);
                        if (handler != null) {
                            // Progress arrives off the main thread; the value is raised by one
                            // before display, so a report of 0 shows 1.
                            handler.post(() -> updateSaveProgress(progressRate + 1));
                        }
                    }

                    @Override
                    public void onError() {
                        if (handler != null) {
                            // A recording error only closes the popup; no share follows and no
                            // file is scanned.
                            handler.post(() -> dismissSavePopup());
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (handler != null) {
                            handler.post(() -> {
                                File jpg = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/", templateName + ".jpg");
                                File mp4 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/", templateName + ".mp4");
                                // Both files are handed to the media scanner so they appear in the
                                // gallery before the share runs.
                                scanFiles(jpg.getAbsolutePath(), mp4.getAbsolutePath());
                                dismissSavePopup();
                                shareByType();
                            });
                        }
                    }
                });
            }
        } else {
            shareByType();
        }
    }

    /**
     * 设置壁纸并返回传入的参数，异常原样抛出
     */
    public String applyWallpaper(String item) {
        try {
            setWallpaper(item);
            return item;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private String setWallpaper(String item) throws Exception {
        WallpaperManager wm = WallpaperManager.getInstance(appContext);
        // If the path view or its texture bitmap is null, no wallpaper is set and the caller shows
        // the failure toast.
        if (sharePathView != null && sharePathView.getTextureBgBitmap() != null) {
            // From API 24 the bitmap goes to the home screen only (FLAG_SYSTEM) with backup
            // allowed; older versions use the single-argument call.
            if (Build.VERSION.SDK_INT >= 24) {
                wm.setBitmap(sharePathView.getTextureBgBitmap(), null, true, WallpaperManager.FLAG_SYSTEM);
            } else {
                wm.setBitmap(sharePathView.getTextureBgBitmap());
            }
        } else {
            throw new IllegalStateException("texture bitmap unavailable");
        }

        return item;
    }

    // 不声明受检异常而直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception leave without being declared or
        // wrapped; the method never returns, and its RuntimeException return type only lets
        // callers write throw rethrow(t).
        throw (T) thrown;
    }
}
