/*
 * Shows a full-screen upgrade prompt built from an UpgradeConfig. On confirm it either opens an
 * app market or downloads the APK and starts its install. bindConfig fills the texts and hides
 * cancel when the config's major version is above the installed one. show must supply the Activity
 * first; startDownload returns at once while activity is null. Download callbacks reach the UI
 * through a main-looper Handler. The downloading flag makes repeat taps toast, and apkDownloaded
 * makes them install the finished file.
 */
package app.popup;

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

import app.prefs.AppUtils;
import app.prefs.ChannelUtils;
import app.prefs.LogUtils;

import java.io.File;
import java.util.Locale;

import com.obtetro.coloringbynumber.skin.DownLoadSkin;

public class UpgradePopup extends PopupWindow implements View.OnClickListener {

    private Handler handler = new Handler(Looper.getMainLooper());

    private Activity activity;

    private boolean forceOpenShop;
    private boolean downloading;
    private boolean apkDownloaded;
    private boolean useShopLink;
    private String apkUrl;
    private String shopUrl;
    private TextView confirmButton, cancelButton;
    private TextView titleView, contentView, versionView;


    public UpgradePopup(Context context, UpgradeConfig config) {

        View view = LayoutInflater.from(context).inflate(R.layout.pop_upgrade, null);

        confirmButton = view.findViewById(R.id.upgrade_confirm);
        cancelButton = view.findViewById(R.id.upgrade_cancel);
        titleView = view.findViewById(R.id.upgrade_title_tv);
        contentView = view.findViewById(R.id.upgrade_content_tv);
        versionView = view.findViewById(R.id.upgrade_version_tv);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.anim_popupWindow);

        bindConfig(config);
    }

    private void bindConfig(UpgradeConfig config) {

        // 读取当前安装的版本号，读取失败时不强制升级
        String   versionName =  config.apkver;
        try {
            Context ctx = titleView.getContext();
            String installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            if (installed != null) {
                versionName = installed;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.log("CJY==upgrade version", e.getMessage());
        }

        // Only the leading number is compared. Installed 2.9.1 against config 3.0.0 compares 2
        // with 3 and hides cancel, while 2.1 against 2.9 keeps it. If the installed version can't
        // be read, versionName stays the config value, the majors match and cancel stays.
        String[] cur_version = versionName.split("\\.");
        String[] cfg_version = config.apkver.split("\\.");

        int main_cur_ver = Integer.parseInt(cur_version[0]);
        int main_cfg_ver = Integer.parseInt(cfg_version[0]);

        // 主版本号升级时不允许取消
        if (main_cfg_ver > main_cur_ver)
        {
            cancelButton.setVisibility(View.GONE);
        }

        titleView.setText(config.title);
        contentView.setText(config.content);
        versionView.setText(config.apkver);
        apkUrl = config.apkurl;
        useShopLink = config.apkaddr == 1;
        forceOpenShop = config.needForceOpenShop;
        shopUrl = config.upgradeShop;
    }

    /**
     * 处理确认按钮：打开商店或下载安装更新
     */
    private void startDownload() {

        if (activity == null) {

            return;
        }

        // A forced shop open sends the user to the package ChannelUtils finds for shopUrl and
        // closes the popup, whatever the download state.
        if (forceOpenShop) {

            String shop = ChannelUtils.findInstalledPackage(activity, shopUrl);

            AppUtils.openMarket(activity, shop);

            dismiss();

            return;
        }

        // 如果使用下载链接或者没有商店
        if (!useShopLink || !tryOpenShop()) {

            // 如果正在下载
            if (downloading) {

                AppUtils.showToast("下载中...");
                return;
            }
            // Without read-storage permission, the request is made with code 999 and this tap
            // ends; confirm must be tapped again after granting.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 999);

                return;
            }

            // 确定apk下载绝对路径
            String path = AppUtils.getDownloadPath(activity) + "base.apk";

            // 安装已下载成功的apk
            if (apkDownloaded) {

                AppUtils.installApk(activity, path);

                return;
            } else {

                File apkFile = new File(path);

                if (apkFile.exists()) {

                    apkFile.delete();
                }
            }

            // 开始下载
            downloading = true;
            DownLoadSkin.downLoadSkin(apkUrl, path, new DownLoadSkin.DownLoadListener() {

                @Override
                public void acquireContentSize(long contentLength) {

                }

                @Override
                public void onStart() {

                    handler.post(UpgradePopup.this::showDownloading);
                }

                @Override
                public void onProgressChange(int progress) {

                    handler.post(() -> showProgress(progress));
                }

                @Override
                public void onSuccess() {

                    // Set before the install is posted, so if the user backs out of the installer,
                    // the next confirm installs without downloading again.
                    apkDownloaded = true;

                    handler.post(UpgradePopup.this::showInstall);

                    downloading = false;

                    handler.post(() -> AppUtils.installApk(activity, path));
                }

                @Override
                public void onFailed() {

                    downloading = false;

                    handler.post(UpgradePopup.this::showFailed);
                }
            });
        } else {

            dismiss();
        }

    }

    /**
     * 展示正在下载的界面
     */
    private void showDownloading() {

        confirmButton.setText("下载中");
    }

    /**
     * 展示下载进度
     */
    private void showProgress(int progress) {

        // Shows the progress as a percentage, e.g. 42 becomes "42%"; the %% yields a literal
        // percent sign.
        confirmButton.setText(String.format(Locale.CHINA, "%d%%", progress));
    }

    /**
     * 展示下载完成待安装的界面
     */
    private void showInstall() {

        confirmButton.setText("安装");
    }

    /**
     * 展示下载失败的界面
     */
    private void showFailed() {

        confirmButton.setText("下载失败。请重试");
    }

    /**
     * 如果有商店，尝试打开商店
     */
    private boolean tryOpenShop() {

        // 获取渠道包信息
        String shopPackage = ChannelUtils.getChannelPackage(activity);

        if (TextUtils.isEmpty(shopPackage)) {

            return false;
        }

        AppUtils.openMarket(activity, shopPackage);

        return true;
    }

    /**
     * 显示弹窗
     */
    public void show(Activity acy) {

        try {

            activity = acy;

            // activity is assigned before showing, so it stays set even if showAtLocation throws.
            // The failure is only logged.
            this.showAtLocation(acy.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception e) {

            LogUtils.log("CJY==upgrade show", e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upgrade_cancel:
                dismiss();
                break;
            case R.id.upgrade_confirm:
                startDownload();
                break;
        }
    }
}
