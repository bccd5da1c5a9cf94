/*
 * File helpers for app content: recursive directory deletion, preloading remote images into
 * Glide's disk cache, saving a Bitmap to the device gallery, and storing a downloaded stream.
 * writePathFile is the entry point for downloads. It writes into the app's files directory as an
 * .svg, or as a .zip that unZipFolder unpacks into a subfolder named after the file before the zip
 * is removed. Exceptions on the download path propagate to the caller, while the gallery and
 * folder helpers catch their own.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileSaveUtils {

    public static final String TAG = FileSaveUtils.class.getSimpleName();

    public static void deleteDirWithFile(File dir) {
        // Null, missing or non-directory input does nothing. Children are removed first because
        // File.delete fails on a directory that still has contents, and the delete results are
        // ignored.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                deleteDirWithFile(file);
            }
        }
        dir.delete();
    }

    public static void deleteDir(String mDir) {
        deleteDirWithFile(new File(mDir));
    }

    public static void downloadPngImg(String path, String colorResultPath) {
        // Only fills Glide's disk cache with the source data (DiskCacheStrategy.DATA); nothing is
        // written to a path here.
        Glide.with(Utils.getApp()).load(path)
                .diskCacheStrategy(DiskCacheStrategy.DATA).preload();
    }

    public static void initVideoSavePath() {
        String videoPath;
        try {
            videoPath = Environment.getExternalStorageDirectory() + "/Paint By Number/";
            File path = new File(videoPath);
            if (!path.exists()) {
                // mkdir creates only the last level, so the external storage root must already
                // exist.
                path.mkdir();
            }
        } catch (Exception e) {
            LogUtils.Loge(TAG, e.getMessage());
        }
    }

    /**
     * 保存图片到系统相册
     *
     * @param context
     * @param bmp
     * @param picName
     */
    public static void saveBmp2Gallery(Context context, Bitmap bmp, String picName) {
        String fileName = null;
        File appDir = null;
        //系统相册目录
        String galleryPath = Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera" + File.separator;

        // 声明文件对象
        FileOutputStream fos = null;

        try {
            // 创建文件
            appDir = new File(galleryPath, picName + ".jpg");
            fileName = appDir.toString();
            // The gallery insert, the scan broadcast and the toast below run after this block
            // whether or not the write succeeded.
            fos = new FileOutputStream(fileName);
            // 位图压缩
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            try {
                if (fos != null) {
                    // 关闭文件流
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 把文件插入到系统图库
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, fileName, null);

        // 通知图库更新
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.fromFile(appDir));
        context.sendBroadcast(scannerIntent);
        Utils.makeText("图片保存成功");
    }

    // 解压缩
    public static void unZipFolder(String zipFileString, String outPathString, String mFileName) throws Exception {
        // The target folder is outPathString/mFileName. Directory entries in the zip only make
        // sure this same folder exists, so the archive is flattened into it.
        File folderFile = new File(outPathString + "/" + mFileName);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        try {
            ZipEntry zipEntry;
            String szName = "";
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();

                // Entries whose names start with "__MAC" are skipped entirely.
                if (szName.startsWith("__MAC")) {
                    continue;
                }

                if (zipEntry.isDirectory()) {
                    File folder = new File(outPathString + "/" + mFileName);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                } else {
                    /*将要解压得文件名*/
                    String fileNames = szName.substring(szName.indexOf("."));

                    // Each file is renamed to mFileName plus the part of its entry name from the
                    // first dot on. With mFileName "p12", entry "art/pic.svg" is written as
                    // p12/p12.svg and "pic.v2.png" as p12/p12.v2.png. Entries with the same suffix
                    // overwrite each other, and a name without a dot makes substring(-1) throw
                    // StringIndexOutOfBoundsException.
                    File file = new File(outPathString + File.separator + mFileName + File.separator + (mFileName + fileNames));
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        byte[] buffer = new byte[1024];
                        /* 读入流读取的字节数 */
                        while ((len = inZip.read(buffer)) != -1) {
                            /* 从缓冲区(缓冲区的字节数组)的第0个位置开始写入数据 */
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            inZip.close();
        }
    }

    public static void writePathFile(String fileName, InputStream inputStream, boolean isZip) throws Exception {
        // The stream is saved as files/<fileName>.zip or files/<fileName>.svg, depending on isZip.
        String suffix = isZip ? ".zip" : ".svg";
        String absolutePath = Utils.getApp().getFilesDir().getAbsolutePath();
        File targetFile = new File(absolutePath + "/" + fileName + suffix);
        FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
        try {
            byte[] buffer = new byte[8192];
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.flush();

            // The zip is unpacked into files/<fileName>/ while it still exists. The finally block
            // then deletes the .zip even when unpacking throws, and it also closes inputStream, so
            // the caller hands that stream over.
            if (isZip) {
                unZipFolder(absolutePath + "/" + fileName + ".zip", absolutePath, fileName);
            }
        } finally {
            Utils.closeStream(inputStream);
            Utils.closeStream(fileOutputStream);
            if (isZip) {
                File file = new File(absolutePath + "/" + fileName + ".zip");
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

}
