package com.obtetro.coloringbynumber.video;

import android.graphics.Canvas;

/**
 * Callbacks of VideoRecorder: recording starts, each frame is drawn, recording ends.
 */
public interface RecordListener {

    void onRecordStart();

    void onDrawFrame(Canvas canvas);

    void onRecordFinished();
}
