/*
 * Drives one ad's display and clicks from its AdPayload, in one of two modes chosen by the view
 * passed to renderAdView. A NativeAdExpressView gets the payload HTML, and its bridge callbacks
 * come back through itemActionListener. Any other view is filled by the renderer and gets click
 * listeners bound through its whole tree. The tracker calls notifyImpressed and notifyDisappear as
 * the view shows or hides. These start or pause video and report the impression once. Each click
 * reports a tracking URL, then opens a landing page, a playable ad or the app store, and notifies
 * the listener.
 */
package com.cysarel.nativead;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import com.cysarel.NativeItemActionListener;
import com.cysarel.CysaRel;
import com.cysarel.model.AdPayload;
import com.cysarel.tracking.TrackingReporter;
import com.cysarel.utils.AppLaunchUtils;
import com.cysarel.utils.ViewUtils;
import com.cysarel.presenter.NativeAdLandingPageActivity;

import java.lang.ref.WeakReference;

public class NativeAd {

    /**
     * Clamped to 0..1 by setVolume and read only when the video player prepares.
     */
    private float volume = 0;
    private AdPayload adPayload;
    private NativeAdTracker adTracker;
    private final NativeAdRender renderer;
    private NativeEventListener listener;
    private NativeItemActionListener itemActionListener;
    /**
     * destroyed stops impression reporting. videoCompleted is set when the bound video finishes or
     * as soon as express playback starts. Once set, the bound video gives way to the main image.
     * impressionSent makes the impression report happen at most once.
     */
    private boolean destroyed, videoCompleted, impressionSent;
    private final CysaRel cysaRel;
    /**
     * Starts empty and is set by renderAdView. The express-mode click handlers read it, so they
     * get null if the view was never rendered or has been collected.
     */
    private WeakReference<NativeAdExpressView> expressViewRef;

    public NativeAd(AdPayload adPayload, NativeAdRender renderer, NativeAdTracker adTracker) {
        this.adPayload = adPayload;
        this.adTracker = adTracker;
        this.cysaRel = CysaRel.getInstance();
        this.expressViewRef = new WeakReference<NativeAdExpressView>(null);
        if (renderer != null) {
            this.renderer = renderer;
        } else {
            // The fallback renderer has no ViewBinder. It can still answer getHolder, but only
            // with null, since nothing is ever bound into it.
            this.renderer = new NativeAdRender(null);
            Log.e("NativeAd", "native ads need to set up NativeAdRender to render the ad content.");
        }
    }

    public NativeAd(AdPayload adPayload, NativeAdTracker adTracker) {
        this.adPayload = adPayload;
        this.adTracker = adTracker;
        // The express path never calls bindAdView, so getHolder gives null for its views. The
        // holder-based video steps in notifyImpressed and notifyDisappear are then skipped.
        this.renderer = new NativeAdRender(null);
        this.expressViewRef = new WeakReference<NativeAdExpressView>(null);
        this.cysaRel = CysaRel.getInstance();
        // Maps page actions to click handling: a video tap counts as an ad click (landing page or
        // store), the button as a playable click, and the cover as a default store click. The
        // first two pass the express view itself, not the WebView they receive.
        this.itemActionListener = new NativeItemActionListener() {

            @Override
            public void onVideoClick(View view) {
                handleAdClick(expressViewRef.get());
            }

            @Override
            public void onButtonClick(View view) {
                handlePlayableClick(expressViewRef.get());
            }

            @Override
            public void onCoverClick(View view) {
                handleDefaultClick(view);
            }

            @Override
            public void onReady() {
                // nothing to do.
            }
        };

    }

    public ViewBinder.NativeViewHolder getNativeViewHolder(View adView) {
        return renderer.getHolder(adView);
    }

    public double getRatios() {
        return adPayload.getRatio();
    }

    /**
     * Out-of-range values are clamped, not rejected: 1.5 becomes 1.0 and -0.2 becomes 0.
     */
    public void setVolume(float volume) {
        if (volume < 0) {
            this.volume = 0f;
        } else if (volume > 1.f) {
            this.volume = 1.f;
        } else {
            this.volume = volume;
        }
    }

    /**
     * Idempotent: the tracker is released only on the first call. Later impression events still
     * run the video steps but no longer report.
     */
    public void destroy() {
        if (destroyed) {
            return;
        }
        adTracker.release();
        destroyed = true;
    }

    public void setNativeEventListener(NativeEventListener listener) {
        this.listener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.inflateAdView(context, parent);
    }

    /**
     * Registers the view with the tracker first. Then an express view gets ratio, HTML and action
     * listener, and any other view gets bound by the renderer.
     */
    public void renderAdView(View adView) {
        adTracker.trackView(adView);
        if (adView instanceof NativeAdExpressView) {
            NativeAdExpressView adExpressView = (NativeAdExpressView) adView;
            expressViewRef = new WeakReference<NativeAdExpressView>(adExpressView);
            adExpressView.setWidthHeightRatio(adPayload.getRatio().floatValue());
            adExpressView.loadData(adPayload.getHtml());
            adExpressView.setNativeItemActionListener(itemActionListener);
        } else {
            // May be null when the layout has no action button; the returned value is then skipped
            // below.
            final Button button = renderer.bindAdView(adView, adPayload);
            View.OnClickListener defaultClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleDefaultClick(v);
                }
            };
            View.OnClickListener adClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAdClick(v);
                }
            };
            // Every view in the tree, the button included, first gets the default or video
            // listener. Replacing the button's listener afterwards is what makes it a playable
            // click; reversing the order would lose that.
            bindClickListeners(adView, defaultClickListener, adClickListener);
            if (button != null) {
                button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handlePlayableClick(v);
                            }
                        });
            }
        }
    }

    /**
     * Recurses depth-first from root. A VideoView gets a touch listener that fires an ad click on
     * ACTION_UP and returns false, so the video's own touch handling still runs. Every other view
     * is made clickable with the default listener. ViewGroups then pass the same pair down to each
     * child.
     */
    private void bindClickListeners(View root, View.OnClickListener defaultListener, final View.OnClickListener adClickListener) {
        if (root instanceof VideoView) {
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        adClickListener.onClick(v);
                    }
                    return false;
                }
            });
        } else {
            root.setClickable(true);
            root.setOnClickListener(defaultListener);
        }

        if (root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;
            for (int i = 0, size = viewGroup.getChildCount(); i < size; i++) {
                View child = viewGroup.getChildAt(i);
                bindClickListeners(child, defaultListener, adClickListener);
            }
        }
    }

    /**
     * Runs when the tracker reports the view hidden. A playing, pausable video is hidden and
     * paused and the main image is shown again. An unbound view (null holder) is left alone.
     */
    public void notifyDisappear(View adView) {
        final ViewBinder.NativeViewHolder holder = renderer.getHolder(adView);
        if (holder == null) {
            return;
        }
        if (holder.videoView != null && holder.videoView.isPlaying()) {
            if (holder.videoView.canPause()) {
                ViewUtils.setVisibility(holder.videoView, View.GONE);
                holder.videoView.pause();
                ViewUtils.setVisibility(holder.mainImageView, View.VISIBLE);
            }
        }
    }

    /**
     * Express playback is started at most once: videoCompleted is set right after play. For a
     * bound view with a video URL, the video is hidden behind the image once completed, or started
     * if not yet playing. The impression is reported last, once.
     */
    public void notifyImpressed(View adView) {
        NativeAdExpressView adExpressView = expressViewRef.get();
        if (adExpressView != null && adExpressView.canPlay() && !videoCompleted) {
            adExpressView.play();
            videoCompleted = true;
        }
        final ViewBinder.NativeViewHolder holder = renderer.getHolder(adView);
        if (holder != null && holder.videoView != null && !TextUtils.isEmpty(adPayload.getVideoUrl())) {
            if (videoCompleted) {
                ViewUtils.setVisibility(holder.videoView, View.GONE);
                ViewUtils.setVisibility(holder.mainImageView, View.VISIBLE);
            } else if (!holder.videoView.isPlaying()) {
                ViewUtils.setVisibility(holder.videoView, View.VISIBLE);
                holder.videoView.start();
                // The volume is read when the player prepares, so setVolume calls after that do
                // not change the running playback.
                holder.videoView.setOnPreparedListener(createPreparedListener());
                // On a playback error the main image is restored and this listener detaches
                // itself. Returning true marks the error handled, so MediaPlayer does not call the
                // completion listener for it.
                holder.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        ViewUtils.setVisibility(holder.videoView, View.GONE);
                        ViewUtils.setVisibility(holder.mainImageView, View.VISIBLE);
                        holder.videoView.setOnErrorListener(null);
                        return true;
                    }
                });
                holder.videoView.setOnCompletionListener(createCompletionListener());
                ViewUtils.setVisibility(holder.mainImageView, View.GONE);
            }
        }

        // Example: a second visibility event after the first impression still runs the video steps
        // above but stops here.
        if (impressionSent || destroyed) {
            return;
        }
        if (listener != null) {
            listener.onAdImpressed(adView);
        }
        impressionSent = true;
        TrackingReporter.report(adView.getContext(), adPayload.getImpressionUrl(), null);
    }

    /**
     * Reads the volume field at prepare time and applies it to both channels.
     */
    private MediaPlayer.OnPreparedListener createPreparedListener() {
        return new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(volume, volume);
            }
        };
    }

    private MediaPlayer.OnCompletionListener createCompletionListener() {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoCompleted = true;
            }
        };
    }

    /**
     * Reports the click URL, then opens the landing page with the playable id. When the payload
     * has no landing page, it goes to the store instead.
     */
    private void handleAdClick(View view) {
        TrackingReporter.report(view.getContext(), adPayload.getClickTrackingUrl(), null);
        String landingPage = adPayload.getLandingPageUrl();
        if (TextUtils.isEmpty(landingPage)) {
            openStore(view.getContext());
        } else {
            NativeAdLandingPageActivity.start(view.getContext(), landingPage, adPayload.getPlayableId());
        }
        if (listener != null) {
            listener.onAdClicked(view);
        }
    }

    /**
     * Reports the playable click URL. Shows the playable through CysaRel if it can be presented,
     * otherwise opens the store.
     */
    private void handlePlayableClick(View v) {
        TrackingReporter.report(v.getContext(), adPayload.getPlayableClickUrl(), null);
        if (cysaRel.canPresentAd(adPayload.getPlayableId())) {
            cysaRel.presentPlayableAD(adPayload.getPlayableId(), null);
        } else {
            openStore(v.getContext());
        }
        if (listener != null) {
            listener.onAdClicked(v);
        }
    }

    /**
     * Used for covers and for every bound view other than video and button: click report, then
     * store.
     */
    private void handleDefaultClick(View view) {
        TrackingReporter.report(view.getContext(), adPayload.getClickTrackingUrl(), null);
        openStore(view.getContext());
        if (listener != null) {
            listener.onAdClicked(view);
        }
    }

    /**
     * In download mode, the download tracking URL is reported only after a successful download
     * call; on failure a toast is shown. In market mode, failure shows a toast and success reports
     * nothing.
     */
    private void openStore(Context context) {
        if (adPayload.isDownloadApp()) {
            boolean result = AppLaunchUtils.download(context, adPayload.getPackageName(), adPayload.getDownloadUrl());
            if (!result) {
                Toast.makeText(context, "Download app failed", Toast.LENGTH_SHORT).show();
            } else {
                TrackingReporter.report(context, adPayload.getDownloadTrackingUrl(), null);
            }
        } else {
            boolean result = AppLaunchUtils.openMarket(context, adPayload.getMarketUrl(), adPayload.getPackageName());
            if (!result) {
                Toast.makeText(context, "Open App Market failed", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
