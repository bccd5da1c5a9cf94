package com.obtetro.coloringbynumber.gpmedia;

import android.graphics.Canvas;

/**
 * Callbacks of MediaVideoGenerator: draw one frame, progress in percent, end and failure.
 */
public interface IMediaVideoListener {

    void onFrameGenerate(Canvas canvas);

    void onProgressChange(int progress);

    void onSuccess();

    void onError(String message);
}
