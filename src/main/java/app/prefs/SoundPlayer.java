/*
 * Keeps a single MediaPlayer that play() builds anew for each clip, after stop() has released the
 * old one. Preparation runs asynchronously. The prepared, completion and error listeners and the
 * screen's pause and resume calls share the preparing, pausedByScreen and currentPath flags, and
 * these decide whether sound starts. The caller's completion listener hears a normal end and a
 * failure alike.
 */
package app.prefs;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.util.List;

/**
 * Plays one voice clip at a time for a screen: a URL or a local file. A new clip stops the one
 * playing. The screen pauses and resumes it with its own lifecycle and releases it when destroyed.
 */
public class SoundPlayer {

    private MediaPlayer player;
    private String currentPath;
    private boolean preparing;
    private boolean pausedByScreen;

    public void play(String path, MediaPlayer.OnCompletionListener listener) {
        // Stopping first also resets all three flags, so a new clip never inherits an old pause.
        // An empty path therefore only silences playback.
        stop();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        currentPath = path;
        preparing = true;
        player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            player.setDataSource(path);
            player.setOnPreparedListener(mp -> {
                preparing = false;
                // If the screen paused while the clip loaded, the clip stays prepared but silent
                // until resumePlayback starts it.
                if (!pausedByScreen) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(mp -> {
                currentPath = null;
                if (listener != null) {
                    listener.onCompletion(mp);
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                // An unplayable clip ends like a finished one, so the caller's animation ends too.
                preparing = false;
                pausedByScreen = false;
                currentPath = null;
                if (listener != null) {
                    listener.onCompletion(mp);
                }
                // True marks the error as handled, so MediaPlayer does not also fire the
                // completion listener and notify the caller twice.
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            LogUtils.log("SoundPlayer", e.getMessage());
            preparing = false;
            currentPath = null;
            if (listener != null) {
                // A failing setDataSource ends up here. The unprepared player stays held until the
                // next play or release.
                listener.onCompletion(player);
            }
        }
    }

    public void playUrl(String url, MediaPlayer.OnCompletionListener listener) {
        play(url, listener);
    }

    public void playFile(String path, MediaPlayer.OnCompletionListener listener) {
        play(path, listener);
    }

    public void playVoice(String path, MediaPlayer.OnCompletionListener listener) {
        play(path, listener);
    }

    /**
     * Clips stream when played, so nothing is fetched ahead.
     */
    public void preload(List<String> paths) {
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public boolean isPlaying(String path) {
        // A clip still loading counts as playing, so the caller sees the requested path as active
        // before any sound.
        return path != null && path.equals(currentPath) && (isPlaying() || preparing);
    }

    public boolean isPlayingUrl(String url) {
        return isPlaying(url);
    }

    public boolean isPreparing() {
        return preparing;
    }

    /**
     * A clip is loading or playing, so a new one should wait.
     */
    public boolean isBlocked() {
        return preparing || isPlaying();
    }

    public void pausePlayback() {
        if (isPlaying()) {
            player.pause();
            pausedByScreen = true;
        } else if (preparing) {
            pausedByScreen = true;
        }
    }

    public void resumePlayback() {
        if (player != null && pausedByScreen) {
            pausedByScreen = false;
            // Starting during preparation is an illegal state; the prepared listener starts it
            // instead, now that the flag is cleared.
            if (!preparing) {
                player.start();
            }
        }
    }

    public void release() {
        stop();
    }

    private void stop() {
        if (player != null) {
            try {
                // stop() throws on a player that was never prepared; release must still follow.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        currentPath = null;
        preparing = false;
        pausedByScreen = false;
    }
}
