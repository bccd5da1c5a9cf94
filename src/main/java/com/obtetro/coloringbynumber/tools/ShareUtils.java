/*
 * Saves pictures and streams into a "Paint By Number" folder on external storage and starts share
 * or email intents. The save methods write the file and report only a path or nothing. The share
 * methods turn a file into a Uri: they prefer the media store's content Uri for videos, then use a
 * FileProvider Uri on Android N and later, or a file Uri before that. They start the target
 * activity with FLAG_ACTIVITY_NEW_TASK so that a context which is not an Activity can launch it.
 * Failures are logged, printed or reported through Utils.makeText rather than thrown.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ShareUtils {

    /**
     * Looks a path up in the external video table by its DATA column and builds the row's content
     * Uri from its _ID; e.g. id 42 gives EXTERNAL_CONTENT_URI with /42 appended. It returns null
     * when the query gives no cursor or no row matches, and shareWithLocal then falls back to a
     * file-based Uri.
     */
    public static Uri getMediaUriFromPath(Context context, String path) {
        Uri mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(mediaUri,
                new String[] { MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media._ID },
                MediaStore.Video.Media.DATA + "=?",
                new String[] { path }, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    if (dataIndex != -1) {
                        String data = cursor.getString(dataIndex);
                        if (data.equals(path)) {
                            int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                            long id = cursor.getLong(idIndex);
                            Uri uri = ContentUris.withAppendedId(mediaUri, id);
                            // Closed here because the early return skips the close after the loop.
                            cursor.close();
                            return uri;
                        }
                    }
                }
            }
            cursor.close();
        }
        return null;
    }

    /**
     * 保存图片到图库
     *
     * @param imgName 图片名称(jpg图片)
     */
    public static void saveImageToGallery(Bitmap bmp, String imgName) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory()
                + "/Paint By Number/");
        // mkdir creates only the last folder level and its result is ignored; if it fails, the
        // write below throws and the error is only printed.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // An existing file of the same name is overwritten.
        File file = new File(appDir, imgName + ".jpg");
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. The bitmap is recycled right after, so the
            // caller must not draw or reuse it once this returns.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            bmp.recycle();
            fos.flush();
        } catch (Exception e) {
            // Errors are only printed and the method returns nothing, so callers cannot tell a
            // failed save from a successful one.
            e.printStackTrace();
        } finally {
            Utils.closeStream(fos);
        }
    }

    /**
     * 保存图片到图库
     *
     * @param imgName 图片名称(png图片)
     */
    public static void saveImageToGalleryPng(Bitmap bmp, String imgName) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory()
                + "/Paint By Number/");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        File file = new File(appDir, imgName + ".png");
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            // Same steps as the JPEG variant, but PNG is lossless, so the quality argument has no
            // effect; the bitmap is recycled here too.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            bmp.recycle();
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeStream(fos);
        }
    }

    /**
     * Copies the stream into <imgName>.jpg in the same folder whatever the data's real format, and
     * returns the absolute path, or "" on any error. The stream is closed here in every case, so
     * the caller hands over ownership of it.
     */
    public static String savePhotoStream(InputStream stream, String imgName){
        File appDir = new File(Environment.getExternalStorageDirectory()
                + "/Paint By Number/");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        File file = new File(appDir, imgName + ".jpg");
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            byte[] buffer = new byte[2048];
            fos = new FileOutputStream(file);
            int read = 0;
            // Stops when read returns -1 at end of stream; a zero return also stops it.
            while ((read = stream.read(buffer)) > 0){
                fos.write(buffer, 0,read);
            }
            fos.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.Loge("CJY==paint", e.getMessage());
            return "";
        } finally {
            Utils.closeStream(stream);
            Utils.closeStream(fos);
        }
    }

    public static boolean shareWechatMoment(Context context, String strDesc, String imgName) {
        // Shares from the app's internal files directory, adding a trailing slash because the
        // four-argument overload joins path and name by plain concatenation.
        return shareWechatMoment(context, strDesc, context.getFilesDir().getAbsolutePath() + "/", imgName);
    }

    /**
     * 通过文件，分享视频
     * @param context
     * @param subject
     * @param title
     * @param path
     */
    public static void shareWithLocal(Context context, String subject, String title, String path){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        File file = new File(path);
        // A video already indexed by the media store is shared by its content Uri. Only unindexed
        // paths fall back to a FileProvider Uri, whose authority here is the package name, or to a
        // plain file Uri before Android N, since file Uris may not be passed to other apps on N
        // and later.
        Uri uri = getMediaUriFromPath(context, path);
        if (uri == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
            } else {
                uri = Uri.fromFile(file);
            }
        }
        LogUtils.Loge("MicroMsg", uri);

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(shareIntent, "Paint.ly");
        // The chooser is what actually gets started, so it needs the flag as well as the inner
        // intent.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /* 发邮件 */
    public static void startEmail(Context context, String title, String content,
                                  String address, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Null or empty content sends a generic binary type; any other content is sent as
        // text/html and parsed by Html.fromHtml below.
        if (content == null || content.equals("")) {
            intent.setType("application/octet-stream");
        } else {
            intent.setType("text/html");
        }
        if (address != null && !address.equals("")) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content == null ? "" : content));
        // A Uri whose string form is empty is not attached.
        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email)));
    }

    //分享图片到朋友圈
    public static boolean shareWechatMoment(Context context, String strDesc, String path, String imgName) {
        // If path+imgName does not exist, it is first filled with a copy of the bundled asset
        // share_base.png. Then the method checks that the target app is installed and aims the
        // intent at one of its activities. It attaches the file Uri and the description under the
        // key Kdescription, and grants read and write access to the Uri. It returns true once the
        // activity starts, and false when the app is missing or any step throws.
        try{

            File file = new File(path + imgName);
            if (!file.exists()){
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = context.getAssets().open("share_base.png");
                    os = new FileOutputStream(file);
                    byte[] buffer = new byte[2048];
                    int read = 0;
                    while ((read = is.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                    os.flush();
                } catch (Exception e) {
                    // A partial copy is not kept for later shares.
                    Utils.closeStream(os);
                    file.delete();
                    // Rethrown so that the outer catch reports the failure and returns false
                    // instead of sharing a missing or incomplete file.
                    throw e;
                } finally {
                    Utils.closeStream(is);
                    Utils.closeStream(os);
                }
            }

            //判断是否安装
            boolean installed = Utils.checkAppInstalled(context, "com.tencent.mm");
            if (!installed) {
                Utils.makeText(R.string.string_34);
                return false;
            }

            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            // Normally true after the copy above; if not, the intent is sent without an image.
            if (file.isFile() && file.exists()) {
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            // A null or empty description is sent as an empty string.
            String strMessage = TextUtils.isEmpty(strDesc) ? "" : strDesc;
            intent.putExtra("Kdescription", strMessage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (Exception e){
            LogUtils.Loge("CJY==", e.getMessage());
            Utils.makeText(R.string.string_35);
            return false;
        }

    }

}
