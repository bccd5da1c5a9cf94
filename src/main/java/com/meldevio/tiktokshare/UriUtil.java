/*
 * Turns an Android Uri into a file-system path string. convertUriToPath picks a strategy by
 * scheme: the plain path for empty or file schemes, the whole string for http, and for content
 * URIs a MediaStore query on the DATA column. If that query yields nothing, it looks the image up
 * by id in the external images table. getImagePath is a separate single-query helper that reads
 * the DATA column for a caller-given selection. Other schemes return null.
 */
package com.meldevio.tiktokshare;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

public class UriUtil {

    /**
     * 通过uri获取文件路径
     */
    public static String convertUriToPath(Context context, Uri uri) {
        if (null == uri) {
            return null;
        }

        final String scheme = uri.getScheme();
        String data = null;
        // A missing or empty scheme is treated as a bare path, the same as file.
        if (TextUtils.isEmpty(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if ("http".equals(scheme)) {
            data = uri.toString();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Starting from an empty string lets the fallback below run when the first query finds
            // nothing; a content Uri that resolves nowhere yields an empty string or null, never
            // an exception.
            data = "";
            Cursor cursor = null;
            String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA};
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (null != cursor && cursor.moveToFirst()) {
                    // Column 0 is DATA, the only column in the projection.
                    int index = 0;
                    data = cursor.getString(index);
                }
            } catch (Exception e) {
                // Ignore
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Fallback: treat the last path segment as an image id in the external images table.
            if (TextUtils.isEmpty(data)) {
                cursor = null;
                try {
                    String id = uri.getLastPathSegment();
                    // Keeps the second colon-separated part, e.g. a:42 gives 42; ids without a
                    // colon are used as they are.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                            && !TextUtils.isEmpty(id) && id.contains(":")) {
                        id = id.split(":")[1];
                    }

                    String selection = MediaStore.Images.ImageColumns._ID + "= ?";
                    String[] selectionArgs = new String[]{id};

                    cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection, selection, selectionArgs, null);
                    if (null != cursor && cursor.moveToFirst()) {
                        int index = 0;
                        data = cursor.getString(index);
                    }
                } catch (Exception e) {
                    // Ignore
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * Unlike convertUriToPath, nothing here catches exceptions, so provider errors reach the
     * caller; a null or empty cursor gives null.
     */
    public static String getImagePath(Context context, Uri uri, String selection) {
        String path = null;
        // 通过Uri和selection来获取真实的图片路径
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }
}
