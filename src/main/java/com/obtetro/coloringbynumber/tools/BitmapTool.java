/*
 * Writes a Bitmap as a PNG, either to an app-private file by name or to a given File. Failures are
 * caught and reported, not thrown, so callers get no signal that the write failed.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapTool {
	public static void saveBitmap(Context context, String name, Bitmap bmp) {
		FileOutputStream os = null;
		BufferedOutputStream bos = null;
		try {
			os = context.openFileOutput(name, Context.MODE_PRIVATE);
			bos = new BufferedOutputStream(os);
			// Quality 100 has no effect for PNG, which is lossless.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
		} finally {
			// Utils.closeStream closes both streams here, and it runs even when compress throws.
			Utils.closeStream(os);
			Utils.closeStream(bos);
		}
	}

	public static void saveBitmapToSD(File f, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utils.closeStream(out);
		}
	}
}
