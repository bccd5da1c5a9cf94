/*
 * Runs the colouring screen for themed images, built on NewToolPathActivity, and adds a
 * lipstick-style mall button, a share panel and save, share and buy actions. launch starts it for
 * a result. The base class calls the overridden init hooks. onPrepareData loads the path view
 * first and only then the share preview from internal storage. initShareView must run before
 * share, save or getShareToolHeight, because it inflates the panel and assigns the views those
 * methods use. The mall animation timer is created in initTopicViews and disposed in onDestroy.
 */
package com.obtetro.coloringbynumber.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.tools.EventUtils;

import app.prefs.AppUtils;
import app.prefs.ShareFiles;

import com.bumptech.glide.Glide;

import listener.ShareToolListener;

import java.io.File;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

public class TopicNewToolActivity extends NewToolPathActivity implements ShareToolListener {
    private LinearLayout shareToolLayout;
    private ImageView shareImage;
    private RelativeLayout shareContainer;
    private LottieAnimationView mallLottie;
    private Disposable mallAnimTimer;

    /**
     * Casts the context to Activity, so a non-Activity context throws ClassCastException. The
     * result comes back with request code 1, and type_theme is always true for this screen.
     */
    public static void launch(Context activity, long svgPath,boolean enterWithReward) {
        Intent intent = new Intent(activity, TopicNewToolActivity.class);
        intent.putExtra("svg_path", svgPath);
        intent.putExtra("enter_with_reward", enterWithReward);
        intent.putExtra("type_theme", true);
        ((Activity) activity).startActivityForResult(intent, 1);
    }

    @Override
    public int getShareToolHeight() {
        // shareToolLayout is assigned only in initShareView, so calling this before that throws
        // NullPointerException. Before layout, the returned height is 0.
        return shareToolLayout.getHeight();
    }

    @Override
    public void initTopicViews() {
        // The interval first ticks after 3000 ms and then every 60000 ms (at about 3 s, 63 s, 123
        // s …), so the animation replays once a minute. The Disposable is kept so onDestroy can
        // stop the ticks.
        mallLottie = findViewById(R.id.iv_mall);
        mallLottie.setVisibility(View.VISIBLE);
        mallLottie.setAnimation("lottie_lipstick.json");
        mallLottie.setOnClickListener(this::onMallClick);

        // replay the mall animation periodically on the main thread
        mallAnimTimer = Observable.interval(3000, 60000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::playMallAnimation);
    }

    @Override
    public void initShareView() {
        // A ViewStub can be inflated only once, so the null check keeps repeat calls from
        // inflating again. Tablets get the pad variant of the share layout.
        if (guideStub == null) {
            guideStub = findViewById(R.id.vs_share_topic);
            if(AppUtils.isPad(this)){
                guideStub.setLayoutResource(R.layout.activity_edit_topic_share_pad);
            }else {
                guideStub.setLayoutResource(R.layout.activity_edit_topic_share);
            }

            guideStub.inflate();
        }

        // The asset font is loaded anew on every call and applied to the three bottom labels and
        // the title.
        Typeface typeface = Typeface.createFromAsset(getAssets(),"New Font.ttf");

        TextView tvBottom1 = findViewById(R.id.tv_bottom1);
        tvBottom1.setTypeface(typeface);
        TextView tvBottom2 = findViewById(R.id.tv_bottom2);
        tvBottom2.setTypeface(typeface);
        TextView tvBottom3 = findViewById(R.id.tv_bottom3);
        tvBottom3.setTypeface(typeface);

        TextView lipstickTitle = findViewById(R.id.lipstick_title);
        lipstickTitle.setTypeface(typeface);
        TextView lipstickContext = findViewById(R.id.lipstick_content);
        // Without imgInfo, the title and content keep the text from the layout.
        if (imgInfo != null){
            lipstickTitle.setText(imgInfo.getLipstickTitle());
            lipstickContext.setText(imgInfo.getLipstickContent());
        }

        // These views are stored in fields because onShareClick, loadShareImage,
        // getShareToolHeight and onShareProgress use them later.
        shareContainer = findViewById(R.id.rl_share_img);
        shareToolLayout = findViewById(R.id.share_tool_ll);
        shareTotalView = findViewById(R.id.share_total_rl);
        shareImage = findViewById(R.id.iv_share_img);

        ImageView shareClose = findViewById(R.id.iv_topic_close);
        shareClose.setOnClickListener(this::onCloseClick);

        LinearLayout saveLL = findViewById(R.id.ll_save);
        saveLL.setOnClickListener(this::onSaveClick);

        LinearLayout shareLL = findViewById(R.id.ll_topic_share_more);
        // The "share more" button goes to the buy handler, which opens the mall page rather than
        // sharing.
        shareLL.setOnClickListener(this::onBuyClick);

        LinearLayout shareImgLL = findViewById(R.id.ll_topic_share);
        shareImgLL.setOnClickListener(this::onShareClick);
    }



    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Passes this activity, which implements ShareToolListener, to the base class's dialog
        // helper.
        setDialogHelper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when initTopicViews never ran.
        if(mallAnimTimer != null){
            mallAnimTimer.dispose();
        }
    }

    private void onCloseClick(View view) {
        prepareExit(true);
    }

    /**
     * Set before saveImageToGallery, so every tap after the first returns early without saving
     * again.
     */
    private boolean isSaving = false;

    private boolean checkStoragePermission() {
        // Runtime permissions exist only from API 23. Below that, a manifest grant is enough and
        // this returns true. When the permission is missing, it requests both storage permissions
        // with code 333 and returns false, so the tapped action stops for this tap.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkResult = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 333);
                return false;
            }
        }
        return true;
    }

    private void onSaveClick(View view) {
        EventUtils.logEvent(TopicNewToolActivity.this, "zt_gg_tap_save");

        // The permission check comes before the isSaving guard, so a tap that is denied does not
        // lock out later saves.
        if (!checkStoragePermission()) {
            return;
        }
        if (isSaving) {
            return;
        }
        isSaving = true;
        saveImageToGallery();
    }

    private void onMallClick(View view){
        if (imgInfo != null) {
            EventUtils.logEvent(TopicNewToolActivity.this, "zt_gg_mall");
            WebViewActivity.open(this, imgInfo.getMallAddress());
        }
    }

    /**
     * The tick count is ignored. Each tick just replays the Lottie animation if the view exists.
     */
    private void playMallAnimation(Long s)throws Exception{
        if (mallLottie != null) {
            mallLottie.playAnimation();
        }
    }

    private void onBuyClick(View view) {
        if (imgInfo != null) {
            EventUtils.logEvent(TopicNewToolActivity.this, "zt_gg_tap_buy");
            WebViewActivity.open(this, imgInfo.getMallAddress());
        }
    }

    private void onShareClick(View view) {
        EventUtils.logEvent(TopicNewToolActivity.this, "zt_gg_tap_share");
        if (!checkStoragePermission()) {
            return;
        }
        // The preview image is shown only during the capture. Measuring and laying out the
        // container at its current size makes the newly visible image part of the layout before
        // the drawing cache is read in the same call. Hiding it afterwards keeps it off screen.
        shareImage.setVisibility(View.VISIBLE);
        shareContainer.measure(
                View.MeasureSpec.makeMeasureSpec(shareContainer.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(shareContainer.getHeight(), View.MeasureSpec.EXACTLY));
        shareContainer.layout(shareContainer.getLeft(), shareContainer.getTop(),
                shareContainer.getRight(), shareContainer.getBottom());
        saveBitmapFile(shareContainer);
        shareImage.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareData() {
        // The preview load is deferred until the path view has loaded.
        loadPathViewThen(() -> {
            loadShareImage();
        });
    }

    private void loadShareImage() {
        String filePath = this.getFilesDir().getAbsolutePath();
        // Reads the file named imageName + "paint" from the app's files directory; for example,
        // imageName "abc" gives files/abcpaint. If the file is absent, shareImage is left
        // unchanged.
        File file = new File(filePath + "/" + imageName + "paint");
        if (file.exists()) {
            Glide.with(this)
                    .load(file)
                    .into(shareImage);
        }
    }

    public void saveBitmapFile(View view) {
        // The capture is skipped when the PNG already exists. For imageName "abc", the file is
        // /Paint By Number/abcwx_share_paint.png, and later shares resend that first capture.
        // After a new save, the media-scan broadcast makes the file visible to gallery apps.
        File file = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/", imageName + "wx_share_paint.png");
        if (!file.exists()) {
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            ShareFiles.savePng(bitmap, imageName + "wx_share_paint");
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            this.sendBroadcast(scanIntent);
        }


        // Runs whether or not a new file was written in this call, and points at the same
        // directory and file name checked above.
        ShareFiles.shareImageToWeChatTimeline(this, "", Environment.getExternalStorageDirectory() + "/Paint By Number/", imageName + "wx_share_paint.png");
    }


    @Override
    public void onShareProgress(long shareFinishTimeValue) {
        // Shows the share container, then animates the tool bar in, passing on the timing value it
        // was given.
        shareTotalView.setVisibility(View.VISIBLE);
        showViewWithAnimation(shareToolLayout, shareFinishTimeValue);
    }
}
