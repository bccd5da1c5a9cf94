/*
 * Plays one of four raw guide videos, looping, on a TextureView. The video is chosen by the
 * position passed to newInstance. A MediaPlayer is created when the texture surface becomes
 * available. It is stored in the field only once it is prepared, and only if the same texture is
 * still attached. Position 0 starts playing on prepare. The other positions are rewound and paused
 * and start on a later onResume. onPause rewinds and pauses, onResume restarts, and onDestroyView
 * releases the player.
 */
package com.obtetro.coloringbynumber.fragment;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.tools.LogUtils;

public class GuideVideoFragment extends Fragment implements TextureView.SurfaceTextureListener,MediaPlayer.OnVideoSizeChangedListener {

    public MediaPlayer mediaPlayer;
    public TextureView mTextureVideo;
    public String videoUri = "";
    public int videoPosition;

    /**
     * The position travels in the arguments bundle, which onViewCreated reads back.
     */
    public static GuideVideoFragment
    newInstance(int pos){
        Bundle bundle = new Bundle();
        bundle.putInt("videoPosition",pos);
        GuideVideoFragment guideVideoFragment = new GuideVideoFragment();
        guideVideoFragment.setArguments(bundle);
        return guideVideoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        if(getContext() == null){
            return;
        }
        // A missing key falls back to 0, the first video.
        videoPosition = arguments.getInt("videoPosition", 0);

        // Positions 0 to 3 each map to a raw resource URI under the app package. Any other value
        // leaves videoUri at its initial value.
        if(videoPosition == 0){
            videoUri = "android.resource://"+ PaintByNumberApplication.getInstance().getPackageName() + "/" + R.raw.guide_video1;
        }else  if(videoPosition == 1){
            videoUri = "android.resource://"+ PaintByNumberApplication.getInstance().getPackageName() + "/" + R.raw.guide_video2;
        }else  if(videoPosition == 2){
            videoUri = "android.resource://"+ PaintByNumberApplication.getInstance().getPackageName() + "/" + R.raw.guide_video3;
        }else  if(videoPosition == 3){
            videoUri = "android.resource://"+ PaintByNumberApplication.getInstance().getPackageName() + "/" + R.raw.guide_video4;
        }

        mTextureVideo = view.findViewById(R.id.video_texture);
        // Player setup is deferred until the texture's surface exists, in
        // onSurfaceTextureAvailable.
        mTextureVideo.setSurfaceTextureListener(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LogUtils.Loge("LY===","mediaPlayerRelease");
        // The field is nulled after release, so a later onPause or onResume sees no player and
        // does nothing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rewinding before pausing makes a resumed page replay from the start rather than from
        // where it stopped.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.Loge("LY===","mediaPlayerOnResume");
        // This also starts a player that was prepared for a position other than 0 and left paused.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A detached fragment has no context to resolve the resource URI, so no player is created.
        if(getContext() == null){
            return;
        }
        // This Surface wrapper is released in finally on both paths once it has been handed to the
        // player.
        final Surface s = new Surface(surface);
        // the field is only set once the player is prepared
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setSurface(s);
            player.setDataSource(getContext(), Uri.parse(videoUri));
            player.prepareAsync();
            player.setLooping(true);
            player.setOnPreparedListener(mediaPlayer -> {
                // If the TextureView now has a different SurfaceTexture, this player belongs to an
                // old surface, so it is released and discarded.
                if (mTextureVideo.getSurfaceTexture() != surface) {
                    mediaPlayer.release();
                    return;
                }
                GuideVideoFragment.this.mediaPlayer = mediaPlayer;
                GuideVideoFragment.this.mediaPlayer.start();
                if(videoPosition != 0){
                    GuideVideoFragment.this.mediaPlayer.seekTo(0);
                    GuideVideoFragment.this.mediaPlayer.pause();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
        } finally {
            s.release();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtils.Loge("LY===","onSurfaceTextureDestroyed");
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }
}
