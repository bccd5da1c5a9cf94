package app.prefs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.meldevio.tiktokshare.OnTikTokShareResultListener;

import java.io.File;

/**
 * Shares a saved picture or video to the Douyin app with a send intent.
 */
public class TikTokShareHelper {

    private static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";

    /**
     * type is "video" or "image". The listener, which may be null, hears 0 when Douyin was opened
     * and -1 with a message when it could not be.
     */
    public static void share(Context context, String filePath, String type, OnTikTokShareResultListener listener) {
        try {
            File file = new File(filePath);
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(context, context.getPackageName(), file)
                    : Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(DOUYIN_PACKAGE);
            intent.setType("video".equals(type) ? "video/*" : "image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (listener != null) {
                listener.onShareResultListener(0, null);
            }
        } catch (Exception e) {
            LogUtils.log("TikTokShare", e.getMessage());
            if (listener != null) {
                listener.onShareResultListener(-1, e.getMessage());
            }
        }
    }
}
