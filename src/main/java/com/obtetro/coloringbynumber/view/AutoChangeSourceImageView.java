package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.activity.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.prefs.AppPreferences;

/**
 * The palmistry banner under the editor: it shows the configured pictures in turn, changing every
 * configured number of seconds, and a tap opens the face or hand page of the picture shown.
 */
public class AutoChangeSourceImageView extends AppCompatImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> images = new ArrayList<>();
    private final List<Boolean> handPictures = new ArrayList<>();
    private int index;
    private long intervalMillis;

    private final Runnable changeTask = new Runnable() {
        @Override
        public void run() {
            showNext();
            handler.postDelayed(this, intervalMillis);
        }
    };

    public AutoChangeSourceImageView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Reads the pictures and starts the rotation. A picture entry is its URL, or an object with
     * "img" (or "url") and a "type" of "face" or "hand".
     */
    public void start() {
        Context context = getContext();
        images.clear();
        handPictures.clear();
        try {
            JSONArray array = new JSONArray(AppPreferences.getPalmistryPicJson(context));
            for (int k = 0; k < array.length(); k++) {
                Object entry = array.get(k);
                if (entry instanceof JSONObject) {
                    JSONObject object = (JSONObject) entry;
                    images.add(object.optString("img", object.optString("url")));
                    handPictures.add("hand".equalsIgnoreCase(object.optString("type")));
                } else {
                    images.add(String.valueOf(entry));
                    handPictures.add(false);
                }
            }
        } catch (Exception ignored) {
            // No pictures configured: the view stays empty.
        }
        intervalMillis = Math.max(1, AppPreferences.getPalmistryPicChangeTime(context)) * 1000L;
        setOnClickListener(v -> {
            if (images.isEmpty()) {
                return;
            }
            boolean hand = handPictures.get(index);
            String url = hand ? AppPreferences.getPalmistryHandClickUrl(context) : AppPreferences.getPalmistryFaceClickUrl(context);
            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.open(context, url);
            }
        });
        index = -1;
        handler.removeCallbacks(changeTask);
        if (!images.isEmpty()) {
            handler.post(changeTask);
        }
    }

    private void showNext() {
        if (images.isEmpty()) {
            return;
        }
        index = (index + 1) % images.size();
        Glide.with(this).load(images.get(index)).into(this);
    }

    public void release() {
        handler.removeCallbacks(changeTask);
    }
}
