package com.obtetro.coloringbynumber.video;

import android.graphics.Canvas;

import com.obtetro.coloringbynumber.gpmedia.IMediaVideoListener;
import com.obtetro.coloringbynumber.gpmedia.MediaVideoGenerator;

/**
 * Records an MP4 whose frames the listener draws, through MediaVideoGenerator. startRecord blocks
 * until the file is written, so it is called off the main thread.
 */
public class VideoRecorder {

    private final RecordListener listener;
    private MediaVideoGenerator generator;

    public VideoRecorder(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the encoder wrapper; it ends itself once the frame count of the duration is reached.
     */
    public void prepare() {
        generator = new MediaVideoGenerator(new IMediaVideoListener() {
            @Override
            public void onFrameGenerate(Canvas canvas) {
                listener.onDrawFrame(canvas);
            }

            @Override
            public void onProgressChange(int progress) {
            }

            @Override
            public void onSuccess() {
                listener.onRecordFinished();
            }

            @Override
            public void onError(String message) {
                listener.onRecordFinished();
            }
        }, 2);
    }

    public void startRecord(float duration, int width, int height, String path) {
        if (generator == null) {
            prepare();
        }
        listener.onRecordStart();
        generator.generateVideo(duration, width, height, path);
    }
}
