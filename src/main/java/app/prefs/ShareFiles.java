/*
 * Static helpers that write bitmaps or streams into a folder on external storage and launch share
 * or email intents. For videos, a MediaStore lookup by file path is tried first. Only when no row
 * matches is a URI built from the file itself: through FileProvider on Android N and later, with
 * the package name as authority, or as a file URI before that. Most failures are logged or shown
 * as a toast rather than thrown.
 */
package app.prefs;

import android.content.ComponentName;
import android.content.ContentResolver;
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

public class ShareFiles {

    /**
     * Returns the content URI of the video whose DATA column equals path. A row with _ID 42 gives
     * the external video URI with /42 appended. It returns null when there is no cursor, no row,
     * or no exact match, and each return path closes the cursor.
     */
    public static Uri queryVideoUriByPath(Context context, String path) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(uri,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null && cursor.getCount() > 0) {
            for (int index = 0; index < cursor.getCount(); index++) {
                cursor.moveToPosition(index);

                int dataCol = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                // A missing DATA column is skipped rather than read at index -1.
                if (dataCol == -1) {
                    continue;
                }

                String findPath = cursor.getString(dataCol);
                if (findPath.equals(path)) {
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    Uri result = ContentUris.withAppendedId(uri, id);
                    cursor.close();
                    return result;
                }
            }

            cursor.close();

            return null;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Writes the bitmap at quality 100 to <external storage>/Paint By Number/<name>.jpg,
     * overwriting any file of that name. The bitmap is recycled right after compressing, so the
     * caller must not reuse it. Exceptions are only printed, and the stream is still closed.
     */
    public static void saveJpeg(Bitmap img, String name) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/");
        if (!dir.exists()) {
            dir.mkdir();
        }

        File targetFile = new File(dir, name + ".jpg");

        FileOutputStream fos = null;
        try {
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }

            fos = new FileOutputStream(targetFile);

            img.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            img.recycle();
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(fos);
        }
    }

    /**
     * Follows the same steps as saveJpeg but PNG-encodes to <name>.png. PNG is lossless, so the
     * quality argument has no effect. The bitmap is recycled here too.
     */
    public static void savePng(Bitmap img, String name) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/");
        if (!dir.exists()) {
            dir.mkdir();
        }

        File targetFile = new File(dir, name + ".png");

        FileOutputStream fos = null;
        try {
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }

            fos = new FileOutputStream(targetFile);

            img.compress(Bitmap.CompressFormat.PNG, 100, fos);
            img.recycle();
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(fos);
        }
    }

    /**
     * Copies the stream's raw bytes into <name>.jpg in the same folder without decoding them.
     * Returns the absolute path on success or an empty string on any exception. The input stream
     * is closed in every case, so the caller hands over ownership of it.
     */
    public static String saveStreamAsJpeg(InputStream stream, String name) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/");
        if (!dir.exists()) {
            dir.mkdir();
        }

        File targetFile = new File(dir, name + ".jpg");
        FileOutputStream fos = null;
        try {
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }

            int len = 0;
            byte[] temp = new byte[2048];
            fos = new FileOutputStream(targetFile);
            // Copies in 2048-byte chunks until read returns 0 or -1; a 5000-byte stream is written
            // as 2048, 2048 and 904 bytes.
            while ((len = stream.read(temp)) > 0) {
                fos.write(temp, 0, len);
            }
            fos.flush();

            return targetFile.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.log("CJY==paint", e.getMessage());
        } finally {
            AppUtils.closeQuietly(stream);
            AppUtils.closeQuietly(fos);
        }

        return "";
    }

    public static boolean shareDefaultImageToTimeline(Context context, final String description, final String fileName) {
        return shareImageToWeChatTimeline(context, description, context.getFilesDir().getAbsolutePath() + "/", fileName);
    }

    /**
     * Returns true only once the share activity has been started. It returns false with a toast
     * when the target package is missing, or with a different toast when any step throws. path is
     * joined to fileName by plain concatenation, so it must end with a separator.
     */
    public static boolean shareImageToWeChatTimeline(Context context, final String description, final String path, final String fileName) {
        try {
            File targetFile = new File(path + fileName);
            //copy the bundled share image when the file is missing
            if (!targetFile.exists()) {
                InputStream is = null;
                OutputStream outputStream = null;
                try {
                    is = context.getAssets().open("share_base.png");
                    outputStream = new FileOutputStream(targetFile);

                    int len = 0;
                    byte[] temp = new byte[2048];
                    while ((len = is.read(temp)) != -1) {
                        outputStream.write(temp, 0, len);
                    }

                    outputStream.flush();
                } catch (Exception e) {
                    // The half-written file is closed and deleted before rethrowing, so a later
                    // call finds it missing and copies again rather than sharing a truncated
                    // image. The outer catch then reports the failure.
                    AppUtils.closeQuietly(outputStream);
                    targetFile.delete();
                    throw e;
                } finally {
                    AppUtils.closeQuietly(is);
                    AppUtils.closeQuietly(outputStream);
                }
            }


            //share to wechat
            if (AppUtils.isAppInstalled(context, "com.tencent.mm")) {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                intent.setComponent(comp);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                // The stream is attached only when the file is present; otherwise the intent still
                // goes out carrying just the description text.
                if (targetFile.isFile() && targetFile.exists()) {
                    Uri uri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(context, context.getPackageName(), targetFile);
                    } else {
                        uri = Uri.fromFile(targetFile);
                    }

                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                intent.putExtra("Kdescription", TextUtils.isEmpty(description) ? "" : description);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.startActivity(intent);
                return true;
            } else {
                AppUtils.showToast(R.string.string_34);
            }
        } catch (Exception e) {
            LogUtils.log("CJY==", e.getMessage());
            AppUtils.showToast(R.string.string_35);
        }

        return false;
    }

    /**
     * Opens the system chooser for the video at pathToImage with title as the subject. It prefers
     * the video's MediaStore URI and falls back to one built from the file when the video is not
     * indexed.
     */
    public static void shareVideoChooser(Context context, String title, String summary, String pathToImage) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("video/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);

        File fileToImage = new File(pathToImage);
        Uri uri = queryVideoUriByPath(context, pathToImage);

        if (uri == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName(), fileToImage);
            } else {
                uri = Uri.fromFile(fileToImage);
            }
        }

        LogUtils.log("MicroMsg", uri);

        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Starting an activity from a non-activity context requires NEW_TASK, so it is set on both
        // the inner intent and the chooser.
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent shareIntent = Intent.createChooser(sharingIntent, "Paint.ly");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
    }

    /**
     * Returns early with a toast when the selected app's package is not installed, so no intent is
     * built. Otherwise it does the same URI lookup as shareVideoChooser, pins the intent to a
     * fixed activity in that package, and still wraps it in a chooser.
     */
    public static void shareVideoToWeChatOrQq(Context context, boolean isWeChat, final String videoPath) {
        if (isWeChat) {
            //share to wechat
            if (!AppUtils.isAppInstalled(context, "com.tencent.mm")) {
                AppUtils.showToast(R.string.string_34);
                return;
            }
        } else {
            //share to qq
            if (!AppUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
                AppUtils.showToast(R.string.string_34);
                return;
            }
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("video/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");

        File fileToImage = new File(videoPath);
        Uri uri = queryVideoUriByPath(context, videoPath);

        if (uri == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName(), fileToImage);
            } else {
                uri = Uri.fromFile(fileToImage);
            }
        }

        LogUtils.log("MicroMsg", uri);

        //target wechat or qq
        sharingIntent.setComponent(isWeChat ? new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI") :
                new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));

        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent shareIntent = Intent.createChooser(sharingIntent, "Paint.ly");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
    }


    /**
     * Builds an ACTION_SEND email intent and opens a chooser titled with the send_email string. A
     * non-empty body sets type text/html; otherwise the type is application/octet-stream. emails
     * is one address string put in a one-element array, and file is attached only when it is
     * non-null with a non-empty string form.
     */
    public static void sendEmail(Context context, String subject, String body, String emails, Uri file) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        // Assign the type of message
        if (body != null && !body.equals("")) {
            emailIntent.setType("text/html");
        } else {
            emailIntent.setType("application/octet-stream");
        }

        // Assign content to the email
        if (emails != null && !emails.equals("")) {
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{emails});
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // A null body becomes an empty string before Html.fromHtml turns the markup into styled
        // text.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                Html.fromHtml(body == null ? "" : body));

        // Attach a file to the email
        if ((file != null) && (!TextUtils.isEmpty(file.toString()))) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, file);
        }

        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.send_email)));
    }

}
