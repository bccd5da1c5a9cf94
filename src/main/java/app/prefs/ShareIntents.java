/*
 * Instance helpers that find which installed activities accept an ACTION_SEND intent of a given
 * MIME type and wrap them as ShareTarget objects. Shares are then launched either at one chosen
 * target or through the system chooser. Every lookup goes through
 * PackageManager.queryIntentActivities. Launches use a FileProvider content URI on Android N and
 * later, with the package name as authority, or a file URI on older versions.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

@SuppressLint("InflateParams")
public class ShareIntents {

    /**
     * Check if there is any app  can receive specified intent
     */
    public static boolean hasActivityFor(final Context context, final Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity can reach. The method returns true when at least one matches.
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> apps = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        return apps.size() > 0;
    }

    /**
     * Returns the first resolved share activity whose package name contains pkg as a substring;
     * pkg "mail" matches "com.example.mail.app". Returns null for a null or empty pkg, or when no
     * activity matches.
     */
    public ShareTarget findShareTarget(Context context, String pkg, String type) {
        if (pkg == null || pkg.equals("")) {
            return null;
        }

        boolean isHasIntent = false;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setType(type);

        List<ResolveInfo> resInfo;
        PackageManager packageManager = context.getPackageManager();

        resInfo = packageManager.queryIntentActivities(shareIntent, 0);

        ResolveInfo info = null;
        ActivityInfo actInfo = null;
        // The loop stops at the first match, leaving info and actInfo on that entry. Without a
        // match isHasIntent stays false, and whatever those variables last held is ignored.
        for (int i = 0; i < resInfo.size(); i++) {
            info = resInfo.get(i);

            if (info != null) {
                actInfo = info.activityInfo;

                if (actInfo != null) {
                    String pkgName = actInfo.packageName;
                    if (pkgName != null && pkgName.indexOf(pkg) > -1) {
                        isHasIntent = true;
                        break;
                    }
                }
            }
        }

        if (!isHasIntent) {
            return null;
        }

        if (actInfo == null || actInfo.packageName == null || actInfo.name == null) {
            return null;
        }

        ShareTarget result = new ShareTarget();
        // Icon and label are loaded through the package manager from the matched ResolveInfo,
        // which reads the other app's resources.
        result.setIcon(info.loadIcon(packageManager));
        result.setActivityName(info.activityInfo.name);
        result.setLabel(info.loadLabel(packageManager).toString());
        result.setPackageName(actInfo.packageName);

        return result;
    }

    /**
     * Does the same lookup as ShareFiles.queryVideoUriByPath. It returns the content URI of the
     * indexed video whose DATA equals path, or null, and closes the cursor on each return path.
     */
    public Uri findVideoUriByPath(Context context, String path) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = context.getContentResolver();

        Cursor cursor = cr.query(uri,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                int dataColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                if (dataColumnIndex == -1) {
                    continue;
                }

                String realpath = cursor.getString(dataColumnIndex);
                if (realpath.equals(path)) {
                    Uri result = ContentUris.withAppendedId(uri, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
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
     * Appends one ShareTarget per activity from queryShareActivities to out and returns out
     * itself, so the caller's list is changed in place. If the query gives null, it returns null
     * without touching out. Entries already in out are not checked for duplicates.
     */
    public List<ShareTarget> addShareTargets(Context context, List<ShareTarget> out, String type) {
        ShareTarget target;
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> list = queryShareActivities(context, type);

        if (list == null) {
            return null;
        }

        for (ResolveInfo resInfo : list) {
            target = new ShareTarget();

            target.setPackageName(resInfo.activityInfo.packageName);
            target.setActivityName(resInfo.activityInfo.name);
            target.setLabel(resInfo.loadLabel(packageManager).toString());
            target.setIcon(resInfo.loadIcon(packageManager));
            out.add(target);
        }

        return out;
    }

    /**
     * Passes flag 0 rather than MATCH_DEFAULT_ONLY, so the list can differ from what
     * hasActivityFor counts for the same type.
     */
    public List<ResolveInfo> queryShareActivities(Context context, String type) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setType(type);

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(shareIntent, 0);
        return list;
    }


    public void shareToTarget(Context context, ShareTarget target, String pathToImage, String type) {
        if (target != null) {
            File fileToImage = new File(pathToImage);
            Uri imageUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(context, context.getPackageName(), fileToImage);
            } else {
                imageUri = Uri.fromFile(fileToImage);
            }

            Intent shareImgIntent = new Intent(Intent.ACTION_SEND);
            shareImgIntent.setComponent(new ComponentName(target.getPackageName(), target.getActivityName()));
            shareImgIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

            if (type.equals("image")) {
                shareImgIntent.setType("image/*");
            } else {
                shareImgIntent.setType("video/*");
            }

            shareImgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareImgIntent);
        }
    }


    /**
     * Shares a video through the chooser, preferring the MediaStore URI from findVideoUriByPath
     * and falling back to a file-based URI when the video is not indexed.
     */
    public void shareVideo(Context context, String title, String summary, String pathToImage) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("video/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);

        File fileToImage = new File(pathToImage);
        Uri uri = findVideoUriByPath(context, pathToImage);

        if (uri == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName(), fileToImage);
            } else {
                uri = Uri.fromFile(fileToImage);
            }
        }

        LogUtils.log("MicroMsg", uri);

        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent shareIntent = Intent.createChooser(sharingIntent, "Paint.ly");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
    }

    public void shareMedia(Context context, String title, String summary, String pathToImage, String type) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        if (type.equals("image")) {
            sharingIntent.setType("image/*");
        } else {
            sharingIntent.setType("video/*");
        }

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);

        File fileToImage = new File(pathToImage);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName(), fileToImage);
        } else {
            uri = Uri.fromFile(fileToImage);
        }

        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent shareIntent = Intent.createChooser(sharingIntent, "Paint.ly");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
    }


}
