package com.obtetro.coloringbynumber.gpmedia;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Encodes frames that the listener draws on the encoder's input surface into an H.264 MP4. The
 * loop runs until outputDone is set, either by the frame count (finishStyle 2) or by finishVideo.
 */
public class MediaVideoGenerator {
    public static final String TAG = "save_video";

    public static final String OUTPUT_MIME = "video/avc";
    public static final int TIMEOUT_USEC = 20000;
    /**
     * Converts a frame index to microseconds. For example, frame 45 at 30 fps gives 1,500,000. A
     * frameRate of 0 throws ArithmeticException.
     */
    public static long computePresentationTime(int frameIndex, int frameRate) {
        return 1000000 * frameIndex / frameRate;
    }
    public IMediaVideoListener mediaFrameListener;
    public int frameRate = 30;//视频帧率 1s画多少帧
    public int nbEncoded = 0;// 总共画了多少帧
    public MediaMuxer mediaMuxer;
    public MediaCodec mediaCodec;
    public boolean isMuxerStarted;
    public int frameDurationUs;// 每帧的微秒数
    public long presentationTimeUs;
    public boolean isCodecStarted;
    public int finishStyle;//结束的方式 2：当输出帧数到达时结束

    public MediaVideoGenerator(IMediaVideoListener mediaFrameListener, int finishStyle) {
        this.mediaFrameListener = mediaFrameListener;
        this.nbEncoded = 0;
        // frameDurationUs is fixed here from the default of 30 fps, giving 1,000,000 / 30 = 33,333 µs. A later
        // setFrameRate does not change it, so setFrameDurationUs must be called as well.
        frameDurationUs = 1000000 / frameRate;
        this.finishStyle = finishStyle;
    }

    public int getNbEncoded() {
        return nbEncoded;
    }

    public void setOutputDone(boolean outputDone) {
        this.outputDone = outputDone;
    }

    public volatile boolean outputDone;

    public void setFrameDurationUs(int frameDurationUs) {
        this.frameDurationUs = frameDurationUs;
    }

    /**
     * Ends a run whose finishStyle is not 2: the encode loop stops after its current frame, then
     * stops and releases the codec and the muxer and reports success.
     */
    public void finishVideo() {
        outputDone = true;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void generateVideo(float videoDuration, int width, int height, String savePath) {
        if (videoDuration < 0) {
            mediaFrameListener.onError("Invalid video duration,should greater than 0");
            return;
        }
        if (width < 0) {
            mediaFrameListener.onError("Invalid video width,should greater than 0");
            return;
        }
        if (height < 0) {
            mediaFrameListener.onError("Invalid video height,should greater than 0");
            return;
        }
        if (TextUtils.isEmpty(savePath)) {
            mediaFrameListener.onError("Invalid video saved path,should not be null");
            return;
        }
        // The cast truncates. For example, 4.5 s at 30 fps gives 135 frames. Both the stop
        // condition and the progress use this value.
        int videoMaxFrame = (int) (videoDuration * frameRate);
        mediaMuxer = null;
        mediaCodec = null;
        isMuxerStarted = false;
        isCodecStarted = false;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(OUTPUT_MIME, width, height);
            mediaMuxer = new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mediaCodec = MediaCodec.createEncoderByType(OUTPUT_MIME);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 1400000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // The surface color format makes the encoder read frames from createInputSurface
            // rather than from input buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1); // 1 seconds between I-frames
            try {
                mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            // MediaCodec requires the input surface to be created after configure and before
            // start.
            Surface surface = mediaCodec.createInputSurface();
            mediaCodec.start();
            isCodecStarted = true;

            MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
            int mVideoTrackIndex = -1;
            while (!outputDone) {
                // Each pass draws one frame, then drains at most one output buffer, waiting up to
                // TIMEOUT_USEC (20 ms).
                Canvas canvas = surface.lockCanvas(new Rect(0, 0, width, height));
                mediaFrameListener.onFrameGenerate(canvas);
                // Based on samples written, not frames drawn. For example, 67 of 135 gives 49.
                int progress = (int) ((nbEncoded / (float) videoMaxFrame) * 100);
                mediaFrameListener.onProgressChange(progress);
                surface.unlockCanvasAndPost(canvas);
                int encoderStatus = mediaCodec.dequeueOutputBuffer(videoInfo, TIMEOUT_USEC);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.d(TAG, "no output from encoder available");
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not expected for an encoder
                    Log.d(TAG, "encoder output buffers changed");
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    if (isMuxerStarted) {
                        throwException("format changed twice");
                    }
                    MediaFormat newFormat = mediaCodec.getOutputFormat();
                    // now that we have the Magic Goodies, start the muxer
                    mVideoTrackIndex = mediaMuxer.addTrack(newFormat);
                    // The muxer can start only after its track is added from the encoder's real
                    // output format.
                    mediaMuxer.start();
                    isMuxerStarted = true;
                } else if (encoderStatus < 0) {
                    throwException("unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                } else {
                    ByteBuffer encodedData = mediaCodec.getOutputBuffer(encoderStatus);

                    if (encodedData == null) {
                        // this never happens... it shouldn't anyway
                        continue;
                    }

                    // Codec config data is already carried in the output format added to the
                    // muxer. Setting size to 0 keeps it out of the sample stream.
                    if ((videoInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                        videoInfo.size = 0;
                    }

                    if (videoInfo.size != 0) {
                        if (isMuxerStarted) {
                            // advance the presentation time by one frame
                            presentationTimeUs += frameDurationUs;
                            // Timestamps are generated here, replacing the encoder's own. Each
                            // sample advances by frameDurationUs, so the first sample is at 33,333 µs when frameDurationUs
                            // is 33,333.
                            videoInfo.presentationTimeUs = presentationTimeUs;
                        } else {
                            // muxer not started
                            throwException("media muxer hasn't started");
                        }

                        if (mVideoTrackIndex == -1) {
                            throwException("media video track not set yet");
                        }

                        // write encoded data to muxer(need to adjust presentationTimeUs and usPerFrame first)
                        mediaMuxer.writeSampleData(mVideoTrackIndex, encodedData, videoInfo);
                        nbEncoded++;

                        // 如果输出方式是2，根据画的帧数来结束，否则继续
                        if (finishStyle == 2) {
                            // A videoMaxFrame of 0 (a duration under one frame) ends after the
                            // first frame.
                            if (nbEncoded >= videoMaxFrame) {
                                outputDone = true;
                            }
                        }
                    }


                    // everything has been read from the encoded buffer so release it
                    mediaCodec.releaseOutputBuffer(encoderStatus, false);
                }
            }

            // The loop has ended (frame count or finishVideo): the codec and the muxer are released.
            if (mediaCodec != null) {
                if (isCodecStarted) {
                    mediaCodec.stop();
                }

                mediaCodec.release();
            }

            if (mediaMuxer != null) {
                if (isMuxerStarted) {
                    // stop the muxer
                    mediaMuxer.stop();
                }

                mediaMuxer.release();// 既然使用后就销毁
            }

            mediaFrameListener.onSuccess();
        } catch (Exception e) {
            Log.e(TAG, "Encoding exception: " + e.toString());
            Log.e(TAG, "" + nbEncoded);
            Log.e(TAG, "" + videoMaxFrame);
            Log.e(TAG, "" + presentationTimeUs);
            mediaFrameListener.onError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Inside generateVideo this lands in the catch block and is reported through onError.
     */
    public static void throwException(String error) {
        throw new RuntimeException(error);
    }
}
