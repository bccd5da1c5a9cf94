/*
 * Builds an overlay in code: a dark, mostly opaque background with a picture, a title and a text
 * stacked and centred, filled from the theme's header. A tap anywhere on it hides it with GONE,
 * and nothing here shows it again.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.database.ThemeBean;

/**
 * The introduction of a story shown over the story screen on first entry: its picture, title and
 * text. A tap closes it.
 */
public class StoryIntroView extends LinearLayout {

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView textView;

    public StoryIntroView(Context context) {
        this(context, null);
    }

    public StoryIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#E6000000"));
        // 32 dp converted to pixels and rounded.
        int padding = Math.round(32 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // GONE also frees the overlay's space in the parent layout, unlike INVISIBLE.
        setOnClickListener(v -> setVisibility(GONE));
    }

    public void setThemeBean(ThemeBean themeBean) {
        // A missing theme or header leaves the earlier content in place.
        if (themeBean == null || themeBean.header == null) {
            return;
        }
        Glide.with(this).load(themeBean.header.thumbnail).into(imageView);
        titleView.setText(themeBean.header.title);
        // The info text is preferred here, with the detail text used when it is empty;
        // StoryHeaderView prefers them the other way round.
        String text = !TextUtils.isEmpty(themeBean.header.info) ? themeBean.header.info : themeBean.header.detail;
        textView.setText(text);
    }
}
