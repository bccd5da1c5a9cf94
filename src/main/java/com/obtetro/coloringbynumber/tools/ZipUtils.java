/*
 * Extracts zip archives from the app assets onto the device. UnZipAssetsFolder writes each entry
 * as a flat file in the app's private files directory, and UnZipFolder recreates the archive's
 * paths under a given directory. Both copy through 1024-byte buffers, log any exception instead of
 * throwing, and keep files written before a failure.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    public static void UnZipAssetsFolder(Context mContext, String assetsFilePath) {
        ZipInputStream inZip = null;
        try {
            InputStream ins = mContext.getAssets().open(assetsFilePath);
            inZip = new ZipInputStream(ins);

            ZipEntry zipEntry = null;
            String szName = "";

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                // openFileOutput rejects names containing a path separator, so an entry inside a
                // folder throws, and the catch below ends extraction there; an existing file of
                // the same name is overwritten.
                FileOutputStream fos = mContext.openFileOutput(szName, Context.MODE_PRIVATE);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one entry.
                    while ((len = inZip.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        fos.flush();
                    }
                } finally {
                    Utils.closeStream(fos);
                }
            }
        } catch (Exception e) {
            LogUtils.Loge("CJY==", e.getMessage());
        } finally {
            Utils.closeStream(inZip);
        }
    }

    public static void UnZipFolder(Context context,String strZipFile, String newPath) {
        ZipInputStream inZip = null;
        BufferedOutputStream BO = null;
        try {
            inZip = new ZipInputStream(context.getAssets().open(strZipFile));
            BufferedInputStream BI = new BufferedInputStream(inZip);
            ZipEntry ze;
            // 读取每个文件，文件夹
            while ((ze = inZip.getNextEntry()) != null) {
                String szName = ze.getName();
                // Skips entries whose names start with __MAC, which also covers every entry
                // beneath such a folder.
                if (!szName.startsWith("__MAC")) {
                    if (ze.isDirectory()) {
                        File futureDir = new File(newPath + "/" + szName);
                        if (!futureDir.exists()) {
                            futureDir.mkdirs();
                        }
                    } else {
                        // The parent directory must already exist, either on disk or from an
                        // earlier directory entry; otherwise FileOutputStream throws and the rest
                        // of the archive is skipped.
                        BO = new BufferedOutputStream(new FileOutputStream(newPath + "/" + szName));
                        byte[] readContent = new byte[1024];
                        // 每次读取的byte数
                        int readCount = BI.read(readContent);
                        while (readCount != -1) {
                            BO.write(readContent, 0, readCount);
                            readCount = BI.read(readContent);
                        }
                        // Closed after each entry; the finally block closes the last one again
                        // through closeStream.
                        BO.close();
                    }
                }
            }
            BI.close();
        } catch (Exception e) {
            LogUtils.Loge("CJY==zipFolder", e.getMessage());
        } finally {
            Utils.closeStream(BO);
            Utils.closeStream(inZip);
        }
    }
}
