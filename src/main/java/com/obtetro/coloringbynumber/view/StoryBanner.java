/*
 * Rotates through the banner stories on the main thread. startPlay posts nextTask, which shows the
 * next cover and posts itself again every 3000 ms while there is more than one banner. The same
 * index drives both the cover shown and the story a tap opens. setStoryCover only replaces the
 * list, so a running rotation carries on with the new covers.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.activity.StoryActivity;
import com.obtetro.coloringbynumber.jsonBean.StoryCover;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner over the story list: the banner stories' covers in turn, three seconds each; a tap
 * opens the story shown. It pauses while not on screen.
 */
public class StoryBanner extends AppCompatImageView {

    private static final long INTERVAL_MILLIS = 3000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StoryCover.StoryBean> banners = new ArrayList<>();
    /**
     * Starts at -1 before the first cover, so the first showNext shows index 0.
     */
    private int index = -1;

    private final Runnable nextTask = new Runnable() {
        @Override
        public void run() {
            showNext();
            // A single banner is shown once, without repeats.
            if (banners.size() > 1) {
                handler.postDelayed(this, INTERVAL_MILLIS);
            }
        }
    };

    public StoryBanner(Context context) {
        this(context, null);
    }

    public StoryBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOnClickListener(v -> {
            // No story opens before the first cover is shown or after the list has been replaced.
            if (index >= 0 && index < banners.size()) {
                StoryActivity.launch(getContext(), banners.get(index).getContent_url());
            }
        });
    }

    public void setStoryCover(StoryCover cover) {
        banners.clear();
        index = -1;
        if (cover != null && cover.getBanners() != null) {
            banners.addAll(cover.getBanners());
        }
    }

    public void bindData(StoryCover cover) {
        setStoryCover(cover);
    }

    /**
     * Shows the next cover and keeps turning them.
     */
    public void startPlay() {
        // Removing first keeps two rotations from running at once.
        handler.removeCallbacks(nextTask);
        if (!banners.isEmpty()) {
            handler.post(nextTask);
        }
    }

    public void loadImg() {
        startPlay();
    }

    private void showNext() {
        if (banners.isEmpty()) {
            return;
        }
        // Wraps around: with three banners, index 2 goes to 0.
        index = (index + 1) % banners.size();
        Glide.with(this).load(banners.get(index).getCover()).into(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextTask);
        super.onDetachedFromWindow();
    }
}
