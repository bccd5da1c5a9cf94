/*
 * Runs a painting-topic screen on top of PathActivity: a share panel inflated from a stub, a
 * looping mall animation, and save, buy and share buttons. attachView(this) registers the activity
 * as the TopicView whose callbacks bind the panel (initViews), fill it with the saved painting and
 * the SVG picture (loadShareImage) and animate it in (showShareTool). Save and share both pass
 * through hasStoragePermission first. The mall timer started in initMallButton lives until
 * onDestroy disposes it.
 */
package com.obtetro.coloringbynumber.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import mvp.TopicView;

import com.airbnb.lottie.LottieAnimationView;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.tools.DisplayUtils;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.ImageSaver;
import com.obtetro.coloringbynumber.view.SharePathView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class TopicActivity extends PathActivity implements TopicView {

    private ImageView closeButton;
    private SharePathView sharePathView;
    private ImageView shareImage;
    private LinearLayout shareToolLayout;
    private RelativeLayout shareImageLayout;

    /**
     * Precondition: context must be an Activity, because it is cast to start this screen for a
     * result with request code 1.
     */
    public static void start(Context context, long pathEntityId, boolean enterWithReward) {
        Intent intent = new Intent(context, TopicActivity.class);
        intent.putExtra("svg_path", pathEntityId);
        intent.putExtra("enter_with_reward", enterWithReward);
        // 增加进入方式标识
        intent.putExtra("type_theme", true);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        attachView(this);
    }

    @Override
    public void onResumeContent() {
        super.onResumeContent();
    }

    @Override
    public void initMallButton() {
        mallView = findViewById(R.id.iv_mall);
        mallView.setVisibility(View.VISIBLE);
        mallView.setAnimation("lottie_lipstick.json");
        mallView.setOnClickListener(this::onMallClick);

        // replay the mall animation every minute, starting after 3 seconds
        mallSubscription = Observable.interval(3000, 60 * 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::playMallAnimation);
    }

    private void onMallClick(View view) {
        // imgInfo may still be null before the picture data is loaded; the click is then ignored
        // without logging.
        if (null != imgInfo) {
            EventUtils.logEvent(this, "zt_gg_mall");
            WebViewActivity.start(this, imgInfo.getMallAddress());
        }
    }

    /**
     * Runs on the main thread through observeOn, since interval ticks arrive on a background
     * scheduler and Lottie views must be touched on the UI thread; the tick count is ignored.
     */
    private void playMallAnimation(Long aLong) throws Exception {
        if (null != mallView) {
            mallView.playAnimation();
        }
    }

    @Override
    public void initViews() {
        // A ViewStub can be inflated only once, so the null check stops a repeated initViews from
        // inflating it again; tablets get the pad layout.
        if (null == shareViewStub) {
            shareViewStub = findViewById(R.id.vs_share_topic);
            if (DisplayUtils.isPad(this)) {
                shareViewStub.setLayoutResource(R.layout.activity_edit_topic_share_pad);
            } else {
                shareViewStub.setLayoutResource(R.layout.activity_edit_topic_share);
            }
            shareViewStub.inflate();
        }

        sharePathView = findViewById(R.id.iv_share_img_path);

        // One typeface, loaded from assets on each call, is shared by the three bottom labels and
        // the title; the content text keeps its default font.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "New Font.ttf");
        TextView mTextView_0 = findViewById(R.id.tv_bottom1);
        mTextView_0.setTypeface(typeface);
        TextView mTextView_1 = findViewById(R.id.tv_bottom2);
        mTextView_1.setTypeface(typeface);
        TextView mTextView_2 = findViewById(R.id.tv_bottom3);
        mTextView_2.setTypeface(typeface);

        TextView titleView = findViewById(R.id.lipstick_title);
        titleView.setTypeface(typeface);

        TextView contentView = findViewById(R.id.lipstick_content);

        // Without imgInfo the title and content keep whatever text the layout gives them.
        if (null != imgInfo) {
            titleView.setText(imgInfo.getLipstickTitle());
            contentView.setText(imgInfo.getLipstickContent());
        }

        shareImageLayout = findViewById(R.id.rl_share_img);

        shareToolLayout = findViewById(R.id.share_tool_ll);

        shareTotalLayout = findViewById(R.id.share_total_rl);


        shareImage = findViewById(R.id.iv_share_img);

        closeButton = findViewById(R.id.iv_topic_close);
        closeButton.setOnClickListener(this::onCloseClick);

        LinearLayout mButton_0 = findViewById(R.id.ll_save);
        mButton_0.setOnClickListener(this::onSaveClick);

        LinearLayout buyButton = findViewById(R.id.ll_topic_share_more);
        buyButton.setOnClickListener(this::onBuyClick);


        LinearLayout topicShareLayout = findViewById(R.id.ll_topic_share);
        topicShareLayout.setOnClickListener(this::onShareClick);
    }

    private void onCloseClick(View view) {
        // 112 is the result the caller receives for request code 1 when the user closes the screen
        // here.
        setResult(112);
        finish();
    }

    private void onSaveClick(View view) {
        EventUtils.logEvent(this, "zt_gg_tap_save");
        // Without permission this only starts the request, so the user must tap again after
        // granting; saved keeps later taps from saving and toasting a second time.
        if (hasStoragePermission() && !saved) {
            saved = true;
            savePaint();
            DisplayUtils.showToast(R.string.saved);
        }
    }

    private void onBuyClick(View view) {
        if (null != imgInfo) {
            EventUtils.logEvent(this, "zt_gg_tap_buy");
            WebViewActivity.start(this, imgInfo.getMallAddress());
        }
    }

    private void onShareClick(View view) {
        EventUtils.logEvent(this, "zt_gg_tap_share");
        if (hasStoragePermission()) {
            // The share image is shown only while capturing: measuring and laying out again at the
            // current size puts it into the layout before the drawing cache is read, and it is
            // hidden again afterwards.
            shareImage.setVisibility(View.VISIBLE);
            shareImageLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(shareImageLayout.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(shareImageLayout.getHeight(), View.MeasureSpec.EXACTLY));
            shareImageLayout.layout(shareImageLayout.getLeft(), shareImageLayout.getTop(),
                    shareImageLayout.getRight(), shareImageLayout.getBottom());
            saveBitmapFile(shareImageLayout);
            shareImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadShareImage() {
        String path = this.getFilesDir().getAbsolutePath();
        // The painting is looked up in internal files as imgName plus "paint", e.g. "abc" gives
        // "abcpaint"; if it is absent the share image stays empty.
        File file = new File(path + "/" + imgName + "paint");
        if (file.exists()) {
            Glide.with(this).load(file).into(shareImage);
        }

        // post defers reading the size until after layout, so the canvas gets the measured width
        // and height instead of zero; the SVG entity is set before b() and invalidate redraws.
        sharePathView.post(this::syncShareCanvasSize);
        sharePathView.setSvgEntity(pathView.getSvgEntity());
        sharePathView.b();
        sharePathView.invalidate();
    }

    private void syncShareCanvasSize() {
        sharePathView.setPathCanvasHeight(sharePathView.getHeight());
        sharePathView.setPathCanvasWidth(sharePathView.getWidth());
    }

    @Override
    public void showShareTool(long firstAnimDur) {
        shareTotalLayout.setVisibility(View.VISIBLE);
        animateIn(shareToolLayout, firstAnimDur);
    }

    @Override
    public int getToolHeight() {
        return shareToolLayout.getHeight();
    }

    // share
    public void saveBitmapFile(View view) {
        // The share PNG is named from imgName, e.g. "abc" gives "abcwx_share_paint.png" under
        // "Paint By Number" on external storage; it is rendered only when that file does not
        // exist, so later shares reuse it.
        File file = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/", imgName + "wx_share_paint.png");
        if (!file.exists()) {
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            ImageSaver.saveBitmap(bitmap, imgName + "wx_share_paint");
            // The media-scanner broadcast targets the same path checked above so the gallery can
            // index the file.
            Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            media.setData(contentUri);
            this.sendBroadcast(media);
        }
        // Sharing runs whether the file was just rendered or already existed.
        ImageSaver.shareImageFile(this, "", Environment.getExternalStorageDirectory() + "/Paint By Number/", imgName + "wx_share_paint.png");
    }

    private boolean hasStoragePermission() {
        // Below Android 6 storage permissions are granted at install, so true is returned; from 6
        // on, a missing write grant starts a request (code 333) for write and read and returns
        // false, leaving the caller's action undone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                }, 333);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Set after the first save so the save button works once per activity instance.
     */
    private boolean saved;
    private LottieAnimationView mallView;

    /**
     * Holds the interval subscription from initMallButton; disposing it in onDestroy stops the
     * timer from touching the view after the activity is gone.
     */
    private Disposable mallSubscription;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mallSubscription) {
            mallSubscription.dispose();
        }
    }
}
