package video;

import android.graphics.Canvas;

/**
 * Draws the frames of a video being encoded and hears how it goes.
 */
public interface VideoFrameCallback {

    void onDrawFrame(Canvas canvas);

    void onProgress(int progress);

    void onFinish();

    void onError(String message);
}
