package video;

import android.graphics.Canvas;

import com.obtetro.coloringbynumber.gpmedia.IMediaVideoListener;
import com.obtetro.coloringbynumber.gpmedia.MediaVideoGenerator;

/**
 * Encodes an H.264 MP4 whose frames the callback draws, through the media video generator.
 */
public class VideoEncoder extends MediaVideoGenerator {

    /**
     * finishStyle as MediaVideoGenerator takes it: 2 ends once the frame count is reached.
     */
    public VideoEncoder(VideoFrameCallback callback, int finishStyle) {
        super(new IMediaVideoListener() {
            @Override
            public void onFrameGenerate(Canvas canvas) {
                callback.onDrawFrame(canvas);
            }

            @Override
            public void onProgressChange(int progress) {
                callback.onProgress(progress);
            }

            @Override
            public void onSuccess() {
                callback.onFinish();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        }, finishStyle);
    }

    /**
     * Runs on the calling thread until the video is written to savePath.
     */
    public void encode(float durationSeconds, int width, int height, String savePath) {
        generateVideo(durationSeconds, width, height, savePath);
    }
}
