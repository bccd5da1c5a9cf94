/*
 * Shows a list of templates for one fixed topic, read from the local database, as a single column
 * on phones or a two-column grid on tablets. The header has buttons to go back, share a random
 * image from a fixed list of seven, or open a coupon page in a web view. Sharing checks storage
 * permission, downloads the image with Glide on an IO thread through RxJava, copies it into a
 * folder on external storage and shares that copy. Leaving always sets result code 111. When a
 * screen opened from here returns 111, the list is refreshed and an interstitial ad may be shown
 * to non-VIP users.
 */
package com.obtetro.coloringbynumber.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.KKMediation.AdHelper;
import com.obtetro.coloringbynumber.adapter.LipstickAdapter;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.LipstickMultipleItem;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.VipUtils;
import com.obtetro.coloringbynumber.tools.ImageSaver;
import com.obtetro.coloringbynumber.tools.DisplayUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LipstickActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {
    private LipstickAdapter adapter;
    /**
     * Seven image addresses filled in initData; their indexes 0 to 6 match the bound of
     * random.nextInt(7) in the share handler.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Passed to the adapter in initViews and filled with typed items in initData, so initViews has
     * to run first.
     */
    private List<LipstickMultipleItem> items = new ArrayList<>();
    /**
     * Created on the first share tap and reused after that.
     */
    private Random random;
    /**
     * Holds only the subscription from the latest share tap, because each tap overwrites it;
     * onDestroy disposes it.
     */
    private Disposable disposable;
    private ProgressBar progressBar;
    private boolean isPad;

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException; the
     * request code is 1.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, LipstickActivity.class);
        ((Activity) context).startActivityForResult(i, 1);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_lipstick;
    }

    @Override
    public void initViews() {
        progressBar = findViewById(R.id.lipstick_pb);
        adapter = new LipstickAdapter(items);
        RecyclerView rv = findViewById(R.id.lipstick_recycler);
        View header;
        View foot;
        // initData reads isPad to pick item types, so this assignment must run before initData
        // builds the list.
        if (isPad = DisplayUtils.isPad(this)) {
            header = View.inflate(this, R.layout.header_lipstick_pad, null);
            foot = View.inflate(this, R.layout.foot_lipstick_pad, null);
            rv.setLayoutManager(new GridLayoutManager(this, 2));
            // Lets the grid widen the last item, as getSpanSize decides.
            adapter.setSpanSizeLookup(this::getSpanSize);
        } else {
            header = View.inflate(this, R.layout.header_lipstick, null);
            foot = View.inflate(this, R.layout.foot_lipstick, null);
            rv.setLayoutManager(new LinearLayoutManager(this));
        }
        rv.setAdapter(adapter);
        header.findViewById(R.id.lipstick_back).setOnClickListener(this);
        header.findViewById(R.id.lipstick_share).setOnClickListener(this);
        header.findViewById(R.id.lipstick_coupon).setOnClickListener(this);
        adapter.addHeaderView(header);
        adapter.addFooterView(foot);
        adapter.setOnItemChildClickListener(this);
    }

    // The last item spans both columns on tablets when the count is odd
    private int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
        // Example: with 5 items, position 4 is the last one and 5 % 2 == 1, so it spans 2 columns;
        // with 4 items every position spans 1.
        if (position == adapter.getData().size() - 1 && adapter.getData().size() % 2 == 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void initData() {
        EventUtils.logEvent(this, "zt_gg_entry_topic");

        imageUrls.add("http://cdn.coloring.example/paintbynumber/bixise1.png");
        imageUrls.add("http://cdn.coloring.example/paintbynumber/doushahong1.png");
        imageUrls.add("http://cdn.coloring.example/paintbynumber/fengyehong1.png");
        imageUrls.add("http://cdn.coloring.example/paintbynumber/langyaohong1.png");
        imageUrls.add("http://cdn.coloring.example/paintbynumber/lihe1.png");
        imageUrls.add("http://cdn.coloring.example/paintbynumber/neizise1.png");
        imageUrls.add("http://cdn.coloring.example/paintbynumber/renyuji1.png");

        // Both arguments are the same topic key, and the result is copied into a new list before
        // the loop reads it.
        List<ImgInfo> lipInfos = new ArrayList<>(GreenDaoUtils.queryHolidayTemplateList("20190610BusinessTopic", "20190610BusinessTopic"));

        // With no rows, items stays empty and the adapter shows only the header and footer.
        if (lipInfos.size() > 0) {
            for (int i = 0; i < lipInfos.size(); i++) {
                LipstickMultipleItem item;
                // Tablets use type 1 for every item except the last item of an odd-sized list,
                // which gets type 3 to match its two-column span. With 5 rows the types are
                // 1,1,1,1,3.
                if (isPad) {
                    if (i == lipInfos.size() - 1 && lipInfos.size() % 2 == 1) {
                        item = new LipstickMultipleItem(3, lipInfos.get(i));
                    } else {
                        item = new LipstickMultipleItem(1, lipInfos.get(i));
                    }
                } else {
                    // Phones alternate types by index: even indexes get 1 and odd indexes get 2,
                    // so 5 rows give 1,2,1,2,1.
                    if (i % 2 == 1) {
                        item = new LipstickMultipleItem(2, lipInfos.get(i));
                    } else {
                        item = new LipstickMultipleItem(1, lipInfos.get(i));
                    }
                }
                items.add(item);
            }
        }
    }

    private void exitWithResult() {
        // 111 is the same code that onActivityResult here checks for, so a caller that used start
        // sees 111 on every exit.
        setResult(111);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lipstick_back:
                exitWithResult();
                break;
            case R.id.lipstick_share:
                EventUtils.logEvent(this, "zt_gg_sharing");
                if (random == null) {
                    random = new Random();
                }
                // Gives an index from 0 to 6, which picks one of the seven entries in imageUrls.
                int rand = random.nextInt(7);
                // When permission is missing, checkStoragePermission only requests it and returns
                // false, so this tap downloads nothing.
                if (checkStoragePermission()) {
                    downloadAndShare(rand);
                }
                break;
            case R.id.lipstick_coupon:
                EventUtils.logEvent(this, "zt_gg_coupon");
                WebViewActivity.open(this, "https://h5.youzan.com/v2/ump/promocard/fetch?alias=9qcpjcbr");
                break;
            default:
                break;
        }
    }

    private void downloadAndShare(final int index) {
        progressBar.setVisibility(View.VISIBLE);

        // fetchImage blocks on the IO scheduler; onNext and the terminal callbacks run on the main
        // thread, where they can touch views.
        Observable.<File>create(emitter -> fetchImage(index, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {

                    @Override
                    public void onNext(File file) {
                        // The progress bar stays visible until onComplete or onError hides it.
                        saveAndShare(file);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    public void saveAndShare(final File file) {
                        // mkdir creates only this last folder level, directly under the external
                        // storage root.
                        File root = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/");
                        if (!root.exists()) {
                            root.mkdir();
                        }

                        // Taking off the shared address prefix leaves only the file name, so each
                        // of the seven images keeps its own fixed name in the folder.
                        String name = imageUrls.get(index).replace("http://cdn.coloring.example/paintbynumber/", "");
                        final File targetFile = new File(root, name);
                        // An earlier copy with the same name is reused and not overwritten.
                        if (!targetFile.exists()) {
                            DisplayUtils.copyFile(file, targetFile);
                        }

                        ImageSaver.shareImage(LipstickActivity.this, "", targetFile.getPath(), "");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, including a failed download, hides the progress bar and
                        // shows a toast.
                        progressBar.setVisibility(View.GONE);
                        DisplayUtils.showToast(R.string.string_36);
                    }

                    @Override
                    public void onComplete() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * submit().get() blocks until Glide has the file in its cache. Any exception it throws leaves
     * the create lambda, and RxJava delivers it to onError.
     */
    private void fetchImage(int index, ObservableEmitter<File> emitter) throws Exception {
        File file = Glide.with(this)
                .downloadOnly()
                .load(imageUrls.get(index))
                .submit()
                .get();
        emitter.onNext(file);
        emitter.onComplete();
    }

    private boolean checkStoragePermission() {
        // Below API 23, permissions are granted at install time, so the method returns true
        // without checking.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(LipstickActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(LipstickActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 333);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // getItem returns null for a position outside the data, such as one from a header or
        // footer, so the null check skips those taps.
        LipstickMultipleItem item = (LipstickMultipleItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_text:
            case R.id.iv_lipstick_img:
                EventUtils.logEvent(this, "zt_gg_tap_pic");
                // Both the text block and the image open the coloring tool for this item's image
                // id.
                TopicNewToolActivity.launch(this, item.imgInfo.id, true);
                break;
            case R.id.lipstick_more:
                EventUtils.logEvent(this, "zt_gg_learn_more");
                WebViewActivity.open(this, item.imgInfo.getMallAddress());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 111 is handled, whatever the request code, so returns from the coloring
        // tool and the web view are treated the same way.
        if (resultCode == 111) {
            if (adapter != null) {
                // Redraws the rows so any changes made in the screen that just closed become
                // visible.
                adapter.notifyDataSetChanged();
            }

            // The ad is shown only when the returning screen asked for it with this extra.
            if (data != null && data.getBooleanExtra("show_back_interstitial_ad", false)) {
                showInterstitialAd();
            }
        }
    }

    private void showInterstitialAd() {
        if (getIntent() != null) {
            // VIP users never see the interstitial, and for others it is shown only when AdHelper
            // reports an ad is ready.
            if (VipUtils.isVip(this)) {
                return;
            }

            if (AdHelper.isAdReady()) {
                EventUtils.logAdPlacement(this, "out");
                DisplayUtils.trackEvent("47p8oc");
                AdHelper.showAd(this, AdType.INTERSTITIAL);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sends the back key through exitWithResult, so the caller gets 111 and not the
            // default canceled result.
            exitWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the last download's observer so it cannot touch the views or start a share after
        // the activity is gone.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
