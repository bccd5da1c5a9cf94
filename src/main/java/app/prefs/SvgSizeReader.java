/*
 * Reads only the viewBox width and height of the stored SVG for an id, trying filesDir/id/id.svg
 * and then filesDir/id.svg, and returns them as {width, height}. It stops at the first svg element
 * that has a viewBox. A missing file, a missing viewBox or any parse error is swallowed, and the
 * array keeps 0 for the values not yet set.
 */
package app.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SvgSizeReader {
    public static int[] readSvgSize(String id) {
        int[] result = new int[2];
        XmlPullParserFactory factory;
        FileInputStream is = null;
        try {
            XmlPullParser parser;
            if (new File(PackageChecker.getAppContext().getFilesDir().getAbsolutePath() + "/" + id + "/" + id + ".svg").exists()) {
                is = new FileInputStream(PackageChecker.getAppContext().getFilesDir().getAbsolutePath() + "/" + id + "/" + id + ".svg");
            } else {
                is = PackageChecker.getAppContext().openFileInput(id + ".svg");
            }
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new InputStreamReader(is, "UTF-8"));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("svg".equalsIgnoreCase(name)) {
                            int size = parser.getAttributeCount();
                            for (int i = 0; i < size; i++) {
                                if ("viewBox".equalsIgnoreCase(parser.getAttributeName(i))) {
                                    // "0 0 800 600" returns {800, 600}. The start coordinates are
                                    // not read, but they are still split, and a value with fewer
                                    // than four parts throws and is swallowed.
                                    String[] array = parser.getAttributeValue(i).split(" ");
                                    result[0] = Integer.parseInt(array[2]);
                                    // If the height fails to parse after the width has been
                                    // stored, the result is {width, 0}.
                                    result[1] = Integer.parseInt(array[3]);
                                    return result;
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception ignored) {

        } finally {
            PackageChecker.close(is);
        }
        return result;
    }
}
