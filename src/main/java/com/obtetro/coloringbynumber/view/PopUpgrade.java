/*
 * Shows an upgrade prompt built from an UpgradeConfig. On confirm it either sends the user to an
 * app store or downloads an APK and installs it. The constructor inflates the layout and copies
 * the config into fields. showAtLocation(Activity) must run before taps do anything, because it
 * stores the Activity that downLoadApk needs. Download progress and results arrive through
 * DownLoadSkin callbacks that post text changes to the main-thread handler, while isDownloading
 * and isDownloadSuc keep repeated taps from starting a second download.
 */
package com.obtetro.coloringbynumber.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.jsonBean.UpgradeConfig;
import com.obtetro.coloringbynumber.skin.DownLoadSkin;
import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import java.io.File;
import java.util.Locale;

public class PopUpgrade extends PopupWindow implements View.OnClickListener {

    public Activity mActivity;
    public TextView mUpgradeConfirmTv, mUpgradeCancelTv, mUpgradeTitleTv, mUpgradeContentTv, mUpgradeVersionTv;
    public String downLoadPath;
    public boolean downLoadApkFromShop;
    public boolean needForceOpenShop;
    public String fixShops;
    public boolean isDownloading;
    public boolean isDownloadSuc;
    /**
     * Bound to the main looper so download callbacks can update the confirm button from any
     * thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    public PopUpgrade(Context context, UpgradeConfig upgradeConfig) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_upgrade, null);
        mUpgradeConfirmTv = view.findViewById(R.id.upgrade_confirm);
        mUpgradeCancelTv = view.findViewById(R.id.upgrade_cancel);
        mUpgradeTitleTv = view.findViewById(R.id.upgrade_title_tv);
        mUpgradeContentTv = view.findViewById(R.id.upgrade_content_tv);
        mUpgradeVersionTv = view.findViewById(R.id.upgrade_version_tv);
        mUpgradeConfirmTv.setOnClickListener(this);
        mUpgradeCancelTv.setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);
        disposeUpgradeInfo(upgradeConfig);
    }

    /**
     * Fills the texts and stores the download settings. Only the first version part is compared: a
     * config of "3.0.0" against the built-in "2.4.4" gives 3 > 2 and hides cancel, so the user can
     * only upgrade, while "2.9.1" gives 2 > 2, which is false, and keeps cancel. A part that is
     * not an integer makes parseInt throw.
     */
    private void disposeUpgradeInfo(UpgradeConfig upgradeConfig) {
        String currVersionName = "2.4.4";
        String[] currVers = currVersionName.split("\\.");
        String confVersionName = upgradeConfig.apkver;
        String[] confVers = confVersionName.split("\\.");

        if (Integer.parseInt(confVers[0]) > Integer.parseInt(currVers[0]))   //大包   updatebig
        {
            mUpgradeCancelTv.setVisibility(View.GONE);
        }
        mUpgradeTitleTv.setText(upgradeConfig.title);
        mUpgradeContentTv.setText(upgradeConfig.content);
        mUpgradeVersionTv.setText(upgradeConfig.apkver);
        downLoadPath = upgradeConfig.apkurl;
        // An apkaddr of 1 selects the store route; any other value leaves this false.
        downLoadApkFromShop = upgradeConfig.apkaddr == 1;
        needForceOpenShop = upgradeConfig.needForceOpenShop;
        fixShops = upgradeConfig.upgradeShop;
    }

    /**
     * Picks the first route that applies: the forced shop, then the upgrade shop when one is
     * configured, then a notice if a download is running, then a permission request, then
     * installing a file already downloaded, and finally a fresh download. Does nothing while
     * mActivity is null.
     */
    private void downLoadApk() {
        if (mActivity != null) {
            if (needForceOpenShop) {
                String fixShop = AdUtils.getFixShopPckName(mActivity, fixShops);
                Utils.openShop(mActivity, fixShop);
                this.dismiss();
                return;
            }
            if (downLoadApkFromShop && openShop()) {
                this.dismiss();
                return;
            }
            if (isDownloading) {
                Utils.makeText("下载中...");
                return;
            }
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Returns after asking, so the user has to tap confirm again once the permission
                // is granted.
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 999);
                return;
            }
            String filePath = Utils.getDownloadApkCachePath(mActivity) + "base.apk";
            // A finished download is installed again from the cached file instead of being
            // downloaded twice.
            if (isDownloadSuc) {
                Utils.installApk(mActivity, filePath);
                return;
            }
            File file = new File(filePath);
            // Removes a leftover file at the fixed path so the new download starts from no file.
            if (file.exists()) {
                file.delete();
            }
            // Set before the download starts so a second tap shows the in-progress notice.
            isDownloading = true;
            DownLoadSkin.downLoadSkin(downLoadPath, filePath, new DownLoadSkin.DownLoadListener() {
                @Override
                public void onStart() {
                    mHandler.post(() -> mUpgradeConfirmTv.setText("下载中"));
                }

                @Override
                public void onSuccess() {
                    isDownloadSuc = true;
                    mHandler.post(() -> mUpgradeConfirmTv.setText("安装"));
                    isDownloading = false;
                    // Install runs straight after success, and the button text now offers install
                    // for later taps.
                    mHandler.post(() -> Utils.installApk(mActivity, filePath));
                }

                @Override
                public void onFailed() {
                    isDownloading = false;
                    mHandler.post(() -> mUpgradeConfirmTv.setText("下载失败。请重试"));
                }

                @Override
                public void acquireContentSize(long size) {

                }

                @Override
                public void onProgressChange(int progressPace) {
                    // progressPace is shown with a percent sign, e.g. 42 becomes "42%".
                    mHandler.post(() -> mUpgradeConfirmTv.setText(String.format(Locale.CHINA, "%d%%", progressPace)));
                }
            });
        }
    }

    /**
     * Returns false when no upgrade shop package is configured, letting downLoadApk fall through
     * to the direct download.
     */
    private boolean openShop() {
        String upgradeShop = AdUtils.getUpgradeShopPckName(mActivity);
        if (TextUtils.isEmpty(upgradeShop)) {
            return false;
        }
        Utils.openShop(mActivity, upgradeShop);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upgrade_cancel:
                this.dismiss();
                break;
            case R.id.upgrade_confirm:
                downLoadApk();
                break;
        }
    }

    /**
     * Stores the Activity first so confirm taps can work, then covers the whole decor view; any
     * failure while showing is logged instead of thrown.
     */
    public void showAtLocation(Activity activity) {
        try {
            this.mActivity = activity;
            showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception e) {
            LogUtils.Loge("DEV==upgrade show", e.getMessage());
        }
    }
}
