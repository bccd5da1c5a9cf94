/*
 * Plays one of four bundled guide videos on a TextureView, picked by the videoPosition argument
 * from newGuideVideo. When the texture's surface becomes available, a MediaPlayer is prepared
 * asynchronously. Only once it is prepared does startPlayback store it in mediaPlayer, the field
 * that onPause, onResume and onDestroyView act on. The video at position 0 plays on a loop at
 * once, while the others are held at their start until the next onResume starts them. onPause
 * rewinds and pauses, and onDestroyView stops and releases the player.
 */
package app.fragment;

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

import app.prefs.LogUtils;

public class GuideVideoFragment extends Fragment implements TextureView.SurfaceTextureListener, MediaPlayer.OnVideoSizeChangedListener {
    private int videoPosition;
    private String videoUri = "";
    private TextureView textureView;

    public static GuideVideoFragment newGuideVideo(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("videoPosition", position);
        GuideVideoFragment fragment = new GuideVideoFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        // Without arguments or a context no texture listener is attached, so no player is ever
        // created.
        if (args == null || getContext() == null) {
            return;
        }
        videoPosition = args.getInt("videoPosition", 0);

        // Positions 0 to 3 map to video1 to video4; any other value leaves videoUri unchanged.
        if (videoPosition == 0) {
            videoUri = "android.resource://" + PaintByNumberApplication.getInstance().getPackageName() + "/" + R.raw.video1;
        } else if (videoPosition == 1) {
            videoUri = "android.resource://" + PaintByNumberApplication.getInstance().getPackageName() + "/" + R.raw.video2;
        } else if (videoPosition == 2) {
            videoUri = "android.resource://" + PaintByNumberApplication.getInstance().getPackageName() + "/" + R.raw.video3;
        } else if (videoPosition == 3) {
            videoUri = "android.resource://" + PaintByNumberApplication.getInstance().getPackageName() + "/" + R.raw.video4;
        }

        textureView = view.findViewById(R.id.video_texture);
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * Null until a prepared player arrives, and null again after onDestroyView releases it.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.log("QX===", "mediaPlayerRelease");
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Rewinding before pausing makes the next onResume restart the video from its
            // beginning.
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.log("QX===", "mediaPlayerOnResume");
        // Does nothing until preparation has finished, since mediaPlayer is only set in
        // startPlayback.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (getContext() == null) {
            return;
        }
        Surface s = new Surface(surface);
        MediaPlayer player;
        try {
            player = new MediaPlayer();
            player.setSurface(s);
            player.setDataSource(getContext(), Uri.parse(videoUri));
            player.prepareAsync();
            player.setLooping(true);
            // The view at the time of the request. If onDestroyView has run before preparation
            // finishes, getView no longer returns it, so the player is released instead of stored,
            // because onDestroyView could not have reached it.
            final View owner = getView();
            player.setOnPreparedListener(mp -> {
                if (getView() != owner) {
                    mp.release();
                    return;
                }
                startPlayback(mp);
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            s.release();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtils.log("QX===", "onSurfaceTextureDestroyed");

        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    private void startPlayback(MediaPlayer player) {
        // Stored so the lifecycle callbacks can pause, resume and release this player.
        mediaPlayer = player;
        mediaPlayer.start();

        // Only the first guide video keeps playing; the others wait at the start
        if (videoPosition != 0) {
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();
        }
    }
}
