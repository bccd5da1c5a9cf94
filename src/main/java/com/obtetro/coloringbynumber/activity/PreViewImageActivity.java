/*
 * Loads one image with Glide from the "theme_url" string extra into a full-screen view, and closes
 * when the root layout is tapped.
 */
package com.obtetro.coloringbynumber.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

/**
 * A picture shown large on black, from the URL in "theme_url"; a tap closes it.
 */
public class PreViewImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        ImageView imageView = findViewById(R.id.preview_image_iv);
        // Glide ties the request to this activity's lifecycle, so the load is cleared when the
        // activity is destroyed.
        Glide.with(this).load(getIntent().getStringExtra("theme_url")).into(imageView);
        findViewById(R.id.preview_image_root).setOnClickListener(v -> finish());
    }
}
