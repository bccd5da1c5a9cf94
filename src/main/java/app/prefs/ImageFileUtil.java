/*
 * File helpers for downloaded artwork and saved pictures. saveStreamToFiles writes a downloaded
 * stream into the app's files directory as id.svg, or as id.zip that unzipSvg unpacks into a
 * folder id/. SvgParser and SvgSizeReader later read those same two locations. Other helpers
 * delete a directory tree, preload an image into Glide's cache, create an album folder, and save a
 * bitmap as a JPEG to the camera folder and the media store.
 */
package app.prefs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ImageFileUtil {
    private static final String TAG = "m";

    /**
     * 目录删除
     */
    public static void deleteDir(String dirPath) {
        File root = new File(dirPath);
        deleteRecursively(root);

    }

    /**
     * Children are removed before the directory itself, because File.delete fails on a non-empty
     * directory. A path that is a plain file, or that does not exist, is left alone.
     */
    private static void deleteRecursively(File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteRecursively(f);
                }
            }
            file.delete();
        }
    }

    public static void showImage(String path, String cacheDir) {
        // preload() fetches the image without a target view; DiskCacheStrategy.DATA keeps the
        // original fetched bytes in Glide's disk cache so a later load can skip the network.
        Glide.with(PackageChecker.getAppContext()).load(path).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).preload();
    }

    /**
     * 创建相册目录
     */
    public static void createAlbumDir() {
        try {
            String albumPath = Environment.getExternalStorageDirectory() + "/Paint By Number/";
            File albumDir = new File(albumPath);

            if (!albumDir.exists()) {
                // mkdir creates only the last path segment and reports failure through its return
                // value, which is not checked.
                albumDir.mkdir();
            }
        } catch (Exception ex) {
            LogUtils.log(TAG, ex.getMessage());
        }
    }

    /**
     * 将图片保存到相册
     */
    public static void saveImageToGallery(Context context, Bitmap bmp, String name) {
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory() + File.separator +
                Environment.DIRECTORY_DCIM+ File.separator+"Camera" + File.separator;
        File appDir = new File(storePath,name+".jpg");

        String imagePath = null;
        FileOutputStream fos = null;
        try {
            imagePath = appDir.toString();
            fos = new FileOutputStream(imagePath);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception ex) {
            ex.getStackTrace();
        } finally {
            try {
                if(fos!=null)
                fos.close();

            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        // insertImage stores the bitmap again through the content resolver, using imagePath as the
        // image title.
        MediaStore.Images.Media.insertImage(context.getContentResolver(),
                bmp, imagePath, null);

        // The scan broadcast is what makes the file written directly to DCIM/Camera show up in
        // gallery apps.
        Intent intentBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intentBroadcast.setData(Uri.fromFile(appDir));
        context.sendBroadcast(intentBroadcast);
        PackageChecker.showToast("图片保存成功");

    }

    /**
     * Each file entry is written to saveToDir/fileName/fileName plus the entry's suffix from its
     * first dot. For example, entry "art/pic.svg" with fileName "42" becomes
     * "<saveToDir>/42/42.svg", so entries that share a suffix overwrite each other. Entries whose
     * names start with "__MAC" are skipped.
     */
    private static void unzipSvg(String file, String saveToDir, String fileName) throws Exception {
        File fileZip = new File(saveToDir + "/" + fileName);
        if (!fileZip.exists()) {
            fileZip.mkdirs();
        }

        ZipInputStream zipIns = new ZipInputStream(new FileInputStream(file));
        try {
        ZipEntry zipEnt = null;
        while ((zipEnt = zipIns.getNextEntry()) != null) {
            String entryName = zipEnt.getName();
            if (!entryName.startsWith("__MAC")) {
                if (zipEnt.isDirectory()) {
                    //创建这个文件夹
                    File fileFolder = new File(saveToDir + "/" + fileName);
                    if (!fileFolder.exists()) {
                        fileFolder.mkdirs();
                    }
                } else {
                    int begin = entryName.indexOf(".");
                    // An entry name with no dot gives indexOf -1, so substring throws and
                    // extraction stops with an exception.
                    String suffix = entryName.substring(begin);
                    File outFile = new File(saveToDir + File.separator + fileName + File.separator + fileName + suffix);
                    String targetDir = fileZip.getCanonicalPath() + File.separator;
                    // Comparing canonical paths rejects any output that resolves outside
                    // saveToDir/fileName, for example a suffix containing "/../".
                    if (!outFile.getCanonicalPath().startsWith(targetDir)) {
                        zipIns.close();
                        throw new IOException("Zip entry outside target directory: " + entryName);
                    }
                    FileOutputStream out = new FileOutputStream(outFile);
                    try {
                    byte[] editor = new byte[1024];
                    int len = 0;
                    // Copies the current entry in 1 KB chunks; read returns -1 at the end of this
                    // entry, not at the end of the archive.
                    while ((len = zipIns.read(editor)) != -1) {
                        out.write(editor, 0, len);
                        out.flush();
                    }
                    } finally {
                    out.close();
                    }
                }
            }
        }
        } finally {
        zipIns.close();
        }
    }

    /**
     * The caller passes ownership of the stream: it is always closed here. In zip mode the
     * temporary id.zip is deleted in the finally block, even when writing or extraction fails, and
     * the exception still reaches the caller.
     */
    public static void saveStreamToFiles(String id, InputStream is, boolean zip) throws Exception {
        String end = ".svg";
        if (zip)
            end = ".zip";
        FileOutputStream fos = null;
        try {
        String saveFilePath = PackageChecker.getAppContext().getFilesDir().getAbsolutePath();
        fos = new FileOutputStream(saveFilePath + "/" + id + end);
        byte[] buf = new byte[8 * 1024];
        int len;
        while ((len = is.read(buf)) != -1) {
            fos.write(buf, 0, len);
        }

        fos.flush();

        if (zip) {
            unzipSvg(saveFilePath + "/" + id + ".zip", saveFilePath, id);
        }

        } finally {
        PackageChecker.close(is);
        PackageChecker.close(fos);
        if (zip)
            new File(PackageChecker.getAppContext().getFilesDir(), id + ".zip").delete();
        }
    }
}
