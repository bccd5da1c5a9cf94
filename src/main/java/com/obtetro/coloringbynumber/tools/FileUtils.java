package com.obtetro.coloringbynumber.tools;

import java.io.InputStream;

/**
 * The tutorial's name for FileSaveUtils.writePathFile: stores a downloaded SVG, or unpacks a zip.
 */
public class FileUtils {

    public static void saveSvgFile(String fileName, InputStream inputStream, boolean isZip) throws Exception {
        FileSaveUtils.writePathFile(fileName, inputStream, isZip);
    }
}
