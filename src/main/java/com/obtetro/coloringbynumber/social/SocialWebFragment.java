/*
 * Hosts a web community page in a DWebView, building its address from stored profile fields plus a
 * signature, and exposes a JavaScript bridge object to the page. Long-pressing an image in the
 * page downloads it on a single background thread into a folder on external storage, then hands
 * the file to the media scanner through a lazily created connection. File inputs in the page are
 * answered by a system image chooser whose result comes back through onActivityResult.
 * findThemeOrStoryTemplate searches theme data and then story data for a picture by name, and
 * opens the first screen that holds it. initView must create the web view before initData loads
 * the first URL, and onDestroy tears down the executor, the scanner connection, the web view and
 * any pending handler posts.
 */
package com.obtetro.coloringbynumber.social;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.activity.StoryActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.fragment.BaseFragment;
import com.obtetro.coloringbynumber.jsonBean.StoryCover;
import com.obtetro.coloringbynumber.logIn.ServerSPF;
import com.obtetro.coloringbynumber.logIn.ServerUtil;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.net.NetUrlConfig;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.RxHandleResult;
import com.obtetro.coloringbynumber.tools.Utils;
import app.popup.LoadingDialogFragment;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import wendu.dsbridge.DWebView;

public class SocialWebFragment extends BaseFragment implements View.OnClickListener,
        MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * Argument keys read back in initData: ROUTER is the route passed to assembleUrlWithUserInfo,
     * and REASON is stored in reason for the analytics event.
     */
    public static final String ROUTER = "router";
    public static final String REASON = "reason";

    /**
     * Request code that links the chooser started in openImageChooserActivity to onActivityResult.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;

    public ProgressBar mProgress;
    public View errorView;
    public DWebView mWebView;
    /**
     * Pending callbacks from the page's file input. onShowFileChooser sets uploadMessageAboveL,
     * and each callback is cleared once it has been answered.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;

    public SocialJsApi mSocialJsApi;
    /**
     * social_open_type is handed to the page through invokeJs on every resume; reason is reported
     * in the CommunityIn event.
     */
    public int social_open_type;
    public int reason;

    /**
     * Main-looper handler, so the download thread can post the success toast; onDestroy empties
     * its queue.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    public LoadingDialogFragment loadProgressDialogFg;
    /**
     * Content URL of the theme or story being fetched. The map steps in both template searches
     * read it back instead of carrying it with each item.
     */
    public String contentUrl;

    /**
     * Parallel lists of saved paths and their MIME types that wait for the media scanner. Index i
     * in one pairs with index i in the other, and both are guarded by mFileName's lock.
     */
    public ArrayList<String> mFileName;
    public ArrayList<String> mFileMimeTypes;
    public MediaScannerConnection mMediaScannerConnection;
    /**
     * URLs whose download is queued or running, guarded by the list's own lock.
     */
    public LinkedList<String> pendingImgNameList = new LinkedList<>();

    /**
     * A single worker thread, so image downloads run one at a time in the order they were
     * submitted.
     */
    public ExecutorService mExecutors = Executors.newSingleThreadExecutor();

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_social;
    }

    public static SocialWebFragment newInstance(String router, int reason) {
        Bundle bundle = new Bundle();
        bundle.putString(ROUTER, router);
        bundle.putInt(REASON, reason);

        SocialWebFragment fragment = new SocialWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean needLazyInit() {
        return false;
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // initWeb loads through mWebView, so this relies on initView having created it. reason
            // falls back to 0 when the argument is absent.
            initWeb(bundle.getString(ROUTER), bundle.getInt(REASON, 0));
            ServerSPF.setFirstEnterSocial(false);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initView() {
        contentView.findViewById(R.id.btn_try_again).setOnClickListener(this);
        errorView = contentView.findViewById(R.id.error_view);
        RelativeLayout mWebParentView = contentView.findViewById(R.id.web_root);
        mProgress = contentView.findViewById(R.id.web_progress);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The web view is built in code and inserted at index 0 of web_root, so the other children
        // of that layout draw above it.
        mWebView = new DWebView(mContext.getApplicationContext());
        mWebView.setLayoutParams(layoutParams);
        mWebView.setLongClickable(true);
        // A long-press on an image element saves the image at the hit URL. Returning false for any
        // other target leaves the press to default handling.
        mWebView.setOnLongClickListener(v -> {
            WebView.HitTestResult hr = mWebView.getHitTestResult();
            if (hr != null) {
                int type = hr.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    savePaintImg(hr.getExtra());
                    return true;
                }
            }
            return false;
        });
        mWebParentView.addView(mWebView, 0);

        mSocialJsApi = new SocialJsApi(mWebView, getActivity(), this);
        // Page scripts reach the bridge object under the "tapColor" namespace.
        mWebView.addJavascriptObject(mSocialJsApi, "tapColor");

        WebSettings webSettings = mWebView.getSettings();
        // With no cache, every page load goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The error view covers the page only when the failing request's host matches the
                // community host, compared case-insensitively. Failures from other hosts leave the
                // page showing.
                if ("community.host.example".equalsIgnoreCase(request.getUrl().getHost())) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if ("community.host.example".equalsIgnoreCase(request.getUrl().getHost())) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // The callback is kept until the chooser result arrives. Returning true tells
                // WebView that the app handles the chooser and will answer the callback.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();

                return true;
            }

        });
        mWebView.setJavascriptCloseWindowListener(() -> {
            return false;
        });
    }

    private void savePaintImg(String extra) {
        // Without storage permission this only requests it and returns, so the user must
        // long-press again after granting it.
        if (null == getActivity()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1000);
            return;
        }
        // A URL is listed from when its save is queued until its download ends, so repeated
        // long-presses start only one download.
        synchronized (pendingImgNameList) {
            // A URL that is already queued or downloading is ignored.
            if (pendingImgNameList.contains(extra)) {
                return;
            }
        }
        // The scanner connection and its two queues are created together on the first save.
        if (null == mMediaScannerConnection) {
            mMediaScannerConnection = new MediaScannerConnection(getActivity(), this);
            mFileName = new ArrayList<>();
            mFileMimeTypes = new ArrayList<>();
        }
        synchronized (pendingImgNameList) {
            pendingImgNameList.add(extra);
        }
        saveImg(extra);
    }

    private void saveImg(String extra) {
        // The download writes nothing for a non-200 response, and any exception is swallowed. The
        // finally block always removes the URL from pendingImgNameList, so a later long-press can
        // retry.
        mExecutors.execute(() -> {
            HttpURLConnection connection = null;
            InputStream is = null;
            OutputStream os = null;
            try {
                URL url = new URL(extra);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                int resCode = connection.getResponseCode();
                if (resCode == HttpURLConnection.HTTP_OK) {
                    // The file name is the URL's last path segment; for example, .../a/b/pic.jpg
                    // is saved as pic.jpg, and FileOutputStream overwrites any existing file of
                    // that name.
                    String name = Uri.parse(extra).getLastPathSegment();
                    is = connection.getInputStream();
                    File imgFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                            File.separator + "微社区" + File.separator);

                    if (!imgFile.exists())
                        imgFile.mkdirs();

                    File f = new File(imgFile, name);
                    // Stops before writing when the resolved file would land outside the folder.
                    if (!isInsideFolder(imgFile, f)) {
                        is.close();
                        return;
                    }

                    os = new FileOutputStream(f);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                    os.flush();
                    is.close();
                    os.close();
                    synchronized (mFileName) {
                        mFileName.add(f.getAbsolutePath());
                        // Every saved file is registered as image/jpeg, whatever type the server
                        // actually sent.
                        mFileMimeTypes.add("image/jpeg");
                    }
                    // scanFile either connects, after which onMediaScannerConnected scans the
                    // whole queue, or scans this file at once if already connected.
                    scanFile(f.getAbsolutePath(), "image/jpeg");

                    if (mHandler != null) {
                        mHandler.post(() -> {
                            if (mContext != null) {
                                Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
            } finally {
                Utils.closeStream(is);
                Utils.closeStream(os);
                if (connection != null) {
                    connection.disconnect();
                }
                synchronized (pendingImgNameList) {
                    pendingImgNameList.remove(extra);
                }
            }
        });
    }

    /**
     * Compares canonical paths. With folder /sdcard/X, the name pic.jpg gives /sdcard/X/pic.jpg
     * and passes, while the segment ".." resolves to /sdcard and fails. The trailing separator
     * stops a sibling such as /sdcard/X2 from matching the prefix /sdcard/X.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(folderPath + File.separator);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Returns early when no callback is waiting. The result is null on cancel or when no
            // intent came back.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            // The array-form callback takes precedence over the single-Uri one.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    /**
     * With only clip data, every item's Uri is returned. When a data string is also present, it
     * replaces the clip list with that single Uri. On cancel or a missing intent, null is sent.
     * Clearing the field afterwards lets the next file input install a fresh callback.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    private void openImageChooserActivity() {
        // A TemplateActivity host is flagged through setSkipSplash(true) before the app leaves for
        // the chooser.
        if (getActivity() instanceof TemplateActivity) {
            ((TemplateActivity) getActivity()).setSkipSplash(true);
        }

        // Limits the chooser to openable image content, and the createChooser wrapper lets the
        // user pick which app supplies it.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public void scrollToTop() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_try_again:
                // A retry only runs after init; it hides the error view and reloads the current
                // page.
                if (mWebView != null && isInit) {
                    errorView.setVisibility(View.GONE);
                    mWebView.reload();
                }
                break;
        }
    }

    /**
     * Stores the new reason and loads the rebuilt URL through the bridge rather than through
     * mWebView.loadUrl. It does nothing before init or without the bridge.
     */
    public void reloadUrl(String router, int reason) {
        if (mWebView != null && isInit) {
            this.reason = reason;
            if (mSocialJsApi != null) {
                String url = assembleUrlWithUserInfo(router);

                LogUtils.Loge("LY===", "reloadUrl_web_url=" + url);

                mSocialJsApi.loadUrl(url);
            }
        }
    }

    private void initWeb(String routerType, int reason) {
        this.reason = reason;

        String currentUrl = assembleUrlWithUserInfo(routerType);

        LogUtils.Loge("LY===", "initWeb_web_url=" + currentUrl);

        mWebView.loadUrl(currentUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets downloads already queued finish but accepts no new ones.
        if (!mExecutors.isShutdown()) {
            mExecutors.shutdown();
        }
        if (null != mMediaScannerConnection) {
            if (mMediaScannerConnection.isConnected()) {
                mMediaScannerConnection.disconnect();
            }
        }
        if (mWebView != null) {
            // Loads a blank page and clears history, then detaches the view from its parent before
            // destroying it.
            mWebView.loadDataWithBaseURL(null, "", "text/html",
                    "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        // Drops pending success-toast posts, so none run after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 拼接链接
     * 参数
     * union_id	openid
     * sex	性别
     * city	城市
     * nickname	昵称（base64）
     * avatar	头像地址
     * version	版本号
     * sign	参数签名
     */
    private String assembleUrlWithUserInfo(String router) {
        // The result has the shape base + "/#/" + "?" + query, so the query follows the hash
        // route.
        StringBuilder routerBuilder = new StringBuilder(ServerSPF.getSocialUrl());
        routerBuilder.append("/#/");

        // TreeMap keeps its keys sorted, so both the signing input and the query run in this
        // order: avatar, city, device_id, game_id, nickname, open_type, router, sex, sign,
        // union_id, version.
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("device_id", Utils.getDeviceIdString(PaintByNumberApplication.getInstance()));
        params.put("union_id", ServerSPF.getOpenId());
        params.put("sex", ServerSPF.getUserSex());
        params.put("open_type", ServerSPF.getUserOpenType());
        params.put("city", ServerSPF.getUserCity());
        params.put("game_id", "2");

        String nickName = ServerSPF.getNickName();

        // An empty or null nickname is sent as an empty value; any other nickname is sent encoded.
        if (TextUtils.isEmpty(nickName)) {
            params.put("nickname", "");
        } else {
            params.put("nickname", ServerUtil.encodeSafeBase64(nickName));
        }

        params.put("version", "1.0");
        try {
            // The router is URL-encoded before signing. If encoding throws, the router key is left
            // out entirely.
            params.put("router", URLEncoder.encode(router, "utf-8"));
        } catch (Exception e) {
        }
        params.put("avatar", ServerSPF.getProfileUrl());
        // sign is computed over every entry added so far, so it is not part of its own input.
        // avatar is signed in raw form and encoded only when it is written to the query.
        params.put("sign", ServerUtil.signTreeMap(params));

        routerBuilder.append("?");
        for (String key : params.keySet()) {
            String param = "";
            try {
                if (key.equalsIgnoreCase("avatar")) {
                    param = URLEncoder.encode(String.valueOf(params.get(key)), "utf-8");
                } else {
                    // All values except avatar are written as String.valueOf, with no further
                    // encoding.
                    param = String.valueOf(params.get(key));
                }
                routerBuilder.append(key).append("=").append(param).append("&");
            } catch (Exception e) {
                LogUtils.Loge("DEV==social", e.getMessage());
            }
        }
        // Removes the trailing '&'. The map always holds entries, so there is always one to
        // remove; for example, "...&version=1.0&" becomes "...&version=1.0".
        routerBuilder.deleteCharAt(routerBuilder.length() - 1);
        return routerBuilder.toString();
    }

    /**
     * The value is logged and stored, and reaches the page on the next onResume.
     */
    public void setSocial_open_type(int social_open_type) {
        LogUtils.Loge("DEV==think==exception==", "CommunityIn==setSocial_open_type===" + social_open_type);
        this.social_open_type = social_open_type;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume pushes the current open type to the page and then records the entry event
        // with the user id, first-entry flag and reason.
        if (mSocialJsApi != null)
            mSocialJsApi.invokeJs(social_open_type);
        EventUtils.recordThinkDataEvent(mContext, "CommunityIn",
                "user", ServerSPF.getUid(),
                "isFirst", ServerSPF.isFirstEnterSocial(),
                "reason", reason);
    }

    /**
     * Shows a loading dialog, then fetches the discover index, every theme in it, and each theme's
     * picture list on the io scheduler. Each theme maps to its content URL when a picture name
     * matches imgName, or to "" when none does. The collected list is handled on the main thread.
     */
    public void findThemeOrStoryTemplate(String imgName) {
        showFindTemplateDialog();

        Api.getApiService().getDiscoverData(NetUrlConfig.discoverUrl).toObservable()
                .flatMap(discoverBean -> {
                    List<ThemeBean> themeBeanList = discoverBean.newTheme;
                    if (themeBeanList != null && themeBeanList.size() > 0) {
                        for (Iterator<ThemeBean> iterator = discoverBean.newTheme.iterator(); iterator.hasNext(); ) {
                            ThemeBean themeBean = iterator.next();
                            // New themes with androidVersionCode above 115 are dropped. The rest
                            // are merged into theme, and the whole list is sorted by ThemeBean's
                            // own ordering.
                            if (115 < themeBean.androidVersionCode) {
                                iterator.remove();
                            }
                        }

                        discoverBean.theme.addAll(discoverBean.newTheme);
                    }
                    Collections.sort(discoverBean.theme);
                    return Observable.fromIterable(discoverBean.theme);
                })
                .flatMap(themeTag -> {
                    // The URL is stored in the shared field, and the map step reads it back from
                    // there.
                    contentUrl = themeTag.content_url;
                    return Api.getApiService().getThemeData(themeTag.content_url)
                            .compose(RxHandleResult.handleBaseResultMap());
                })
                .map(themeBean -> {
                    if (themeBean.pic != null && themeBean.pic.size() > 0) {
                        for (int s = 0; s < themeBean.pic.size(); s++) {
                            // Names are compared case-insensitively. "" is returned when nothing
                            // matches, so collect receives one entry per theme.
                            if (themeBean.pic.get(s).getName().equalsIgnoreCase(imgName)) {
                                return contentUrl;
                            }
                        }
                    }
                    return "";
                })
                .collect(ArrayList::new, ArrayList::add)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<ArrayList>) list -> {
                    // The first non-empty URL in emission order opens ThemeActivity. If there is
                    // none, the dialog stays open and findStoryTemplate, which hides it, takes
                    // over.
                    for (int i = 0; i < list.size(); i++) {
                        if (!TextUtils.isEmpty((CharSequence) list.get(i))) {
                            hideFindTemplateDialog();
                            ThemeActivity.launch(mContext, (String) list.get(i));
                            return;
                        }
                    }
                    // 如果所有图片上面没有找到对应的模板的时候，从故事集找这张图片对应的模板
                    findStoryTemplate(imgName);
                    return;
                }, (Consumer<Throwable>) e -> {
                    // Any failed request ends the whole search with the dialog hidden and nothing
                    // launched.
                    hideFindTemplateDialog();
                });
    }

    private void showFindTemplateDialog() {
        loadProgressDialogFg = LoadingDialogFragment.newInstance();
        loadProgressDialogFg.show(getChildFragmentManager(), "loadProgressDialog");
    }

    /**
     * Tells the page through the bridge that the search is over, then dismisses the dialog if one
     * was shown.
     */
    private void hideFindTemplateDialog() {
        if (null != mSocialJsApi) {
            mSocialJsApi.finishFindingPic();
        }

        if (null != loadProgressDialogFg) {
            loadProgressDialogFg.dismiss();
        }
    }

    /**
     * Same flow over story covers: each story's content URL is fetched, mapped to itself on a
     * case-insensitive picture-name match or to "" otherwise, and collected. The first match opens
     * StoryActivity.
     */
    private void findStoryTemplate(String imgName) {
        Api.getApiService().getStoryCover(NetUrlConfig.storyUrl).toObservable()
                .flatMap(storyCover -> Observable.fromIterable(storyCover.getStory()))
                .flatMap(new Function<StoryCover.StoryBean, ObservableSource<ThemeBean>>() {
                    @Override
                    public ObservableSource<ThemeBean> apply(StoryCover.StoryBean storyBean) throws Exception {
                        contentUrl = storyBean.getContent_url();
                        return Api.getApiService().getStoryData(storyBean.getContent_url()).toObservable();
                    }
                })
                .map(themeBean -> {
                    if (themeBean.pic != null && themeBean.pic.size() > 0) {
                        for (int s = 0; s < themeBean.pic.size(); s++) {
                            if (themeBean.pic.get(s).getName().equalsIgnoreCase(imgName)) {
                                return contentUrl;
                            }
                        }
                    }
                    return "";
                })
                .collect(ArrayList::new, ArrayList::add)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<ArrayList>) list -> {
                    // The dialog is hidden before the list is checked, so it closes whether or not
                    // a match is found.
                    hideFindTemplateDialog();
                    for (int i = 0; i < list.size(); i++) {
                        if (!TextUtils.isEmpty((CharSequence) list.get(i))) {
                            hideFindTemplateDialog();
                            StoryActivity.launch(mContext, (String) list.get(i));
                            return;
                        }
                    }
                    // With no match among stories either, a toast tells the user that no template
                    // is available.
                    if (mContext != null) {
                        Toast.makeText(mContext, "该模板暂未上线哦", Toast.LENGTH_SHORT).show();
                    }
                }, (Consumer<Throwable>) e -> {
                    hideFindTemplateDialog();
                });
    }

    @Override
    public void onMediaScannerConnected() {
        // Scans every queued path with its paired MIME type once the connection is up.
        synchronized (mFileName) {
            for (int i = 0; i < mFileName.size(); i++) {
                if (mFileMimeTypes != null) {
                    mMediaScannerConnection.scanFile(mFileName.get(i), mFileMimeTypes.get(i));
                }
            }
        }
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
        // Any single completed scan clears the whole queue.
        synchronized (mFileName) {
            mFileName.clear();
            mFileMimeTypes.clear();
        }
    }

    /**
     * Before the connection is up, this only connects, and the file waits in mFileName until
     * onMediaScannerConnected. It does nothing when no save has created the connection.
     */
    public void scanFile(String filePath, String mimeType) {
        if (null != mMediaScannerConnection) {
            if (!mMediaScannerConnection.isConnected()) {
                mMediaScannerConnection.connect();
            } else {
                mMediaScannerConnection.scanFile(filePath, mimeType);
            }
        }
    }
}
