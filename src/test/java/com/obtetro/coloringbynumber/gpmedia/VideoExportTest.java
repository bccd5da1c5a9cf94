/*
 * Runs MediaVideoGenerator against a listener that records only its success and error callbacks.
 * It checks that each run ends with exactly one report: an error for a negative duration, an error
 * for an empty path, and an error when encoding itself fails.
 */
package com.obtetro.coloringbynumber.gpmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The time-lapse encoder ends each run with one report, success or the failure it handles. */
@RunWith(RobolectricTestRunner.class)
public class VideoExportTest {

    /**
     * Returns the reports in callback order. The list is read as soon as generateVideo returns, so
     * the assertions rely on the callbacks having run by then.
     */
    static List<String> run(float duration, String path) {
        List<String> reports = new ArrayList<>();
        new MediaVideoGenerator(new IMediaVideoListener() {
            @Override
            public void onFrameGenerate(Canvas canvas) {
            }

            @Override
            public void onProgressChange(int progress) {
            }

            @Override
            public void onSuccess() {
                reports.add("success");
            }

            @Override
            public void onError(String message) {
                reports.add("error " + message);
            }
        }, 2).generateVideo(duration, 64, 64, path);
        return reports;
    }

    @Test
    public void badArgumentsAndTheEncoderFailureAreReported() {
        assertEquals("[error Invalid video duration,should greater than 0]", run(-1f, "/x.mp4").toString());
        assertEquals("[error Invalid video saved path,should not be null]", run(1f, "").toString());
        // A real path in the app's cache dir gets past the argument checks, so any error here
        // comes from the encoding step.
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4").getPath();
        // Robolectric's MediaCodec gives no input surface: the run ends in the generator's catch.
        List<String> reports = run(0.2f, path);
        // A single entry means no success report followed the error.
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).startsWith("error "));
    }
}
