/*
 * Writes a Bitmap out as a PNG, either by name into the app's private file area or to any given
 * File. Neither method throws: the first hands exceptions to the Bugly crash reporter and the
 * second prints the stack trace.
 */
package app.prefs;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

    public static void saveToInternal(Context ctx, String filename, Bitmap bitmap) {
        FileOutputStream fos = null;
        BufferedOutputStream buffos = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name, and only this app can read the
            // file.
            fos = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
            buffos = new BufferedOutputStream(fos);
            // PNG is lossless, so the quality argument of 100 here, or 90 below, does not change
            // the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffos);
            buffos.flush();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        } finally {
            PackageChecker.close(fos);
            PackageChecker.close(buffos);
        }
    }

    /**
     * Used when the caller picks the exact location, such as a file outside the app's private
     * area.
     */
    public static void saveBitmapFile(File file, Bitmap bitmap) {

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            PackageChecker.close(fos);
        }
    }
}
