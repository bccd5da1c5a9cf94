/*
 * Full-screen promotional image popup whose source is chosen by isStory: story content from
 * GameConfig, or a theme or app promotion from SPFPromotionUtils. The image loads after layout,
 * the close button appears after a delay, and a tap on the image routes to a target and then
 * dismisses. Each show records an event through SPFPromotionUtils.
 */
package com.obtetro.coloringbynumber.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.activity.StoryActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.GameConfig;
import com.obtetro.coloringbynumber.tools.SPFPromotionUtils;
import com.obtetro.coloringbynumber.tools.Utils;

public class PromotionWindow extends PopupWindow {

    public Context context;
    public boolean isStory;

    public PromotionWindow(Context context, boolean isStory) {
        this.context = context;
        this.isStory = isStory;
        setOutsideTouchable(false);
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        final View view = View.inflate(context, R.layout.popupwindow_best_week, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView ivPic = view.findViewById(R.id.iv_pic);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        // The close button is made visible 3000 ms after inflation.
        ivClose.postDelayed(() -> ivClose.setVisibility(View.VISIBLE), 3000);

        ivClose.setOnClickListener(v -> dismiss());

        // Story order: an app package string wins, then a story id, then switching a
        // TemplateActivity to tab 1; otherwise nothing opens. When context is null nothing
        // happens, not even dismiss.
        ivPic.setOnClickListener(v -> {
            if (context != null) {
                if (isStory) {
                    EventUtils.recordThinkDataEvent(context, "tap_story_pop");
                    String packgae = GameConfig.getStoryHomePopDownLoadUrl();
                    String storyId = GameConfig.getStoryHomeStoryUrl();

                    if (!TextUtils.isEmpty(packgae)) {
                        Utils.jump2App(context, "", packgae);
                    } else if (!TextUtils.isEmpty(storyId)) {
                        StoryActivity.launch(context, storyId);
                    } else {
                        if (context instanceof TemplateActivity) {
                            ((TemplateActivity) context).selectTab(1);
                        }
                    }

                } else {
                    String themeId = SPFPromotionUtils.getPromotionThemeUrl(context);
                    // An empty theme id falls back to the promoted app; otherwise the tap is
                    // recorded and the theme opens.
                    if (TextUtils.isEmpty(themeId)) {
                        SPFPromotionUtils.jumpPromotionApp(context, "home_popup", "home");
                    } else {
                        SPFPromotionUtils.recordTapEvent(context, "home_popup", "home", "theme", false);
                        ThemeActivity.launch(context, themeId);
                    }
                }
                dismiss();
            }
        });

        // Posted so the ImageView has been laid out and its width and height are real for
        // override; the memory cache is skipped so the image is fetched anew.
        ivPic.post(() -> Glide.with(view)
                .load(isStory ? GameConfig.getStoryHomePopImg() : SPFPromotionUtils.getHomePopupUrl(context))
                .skipMemoryCache(true)
                .override(ivPic.getWidth(), ivPic.getHeight())
                .into(ivPic));
    }

    /**
     * The show event is recorded on every display, including repeats.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        SPFPromotionUtils.recordShowEvent(context, "home_popup", "home");
    }
}
