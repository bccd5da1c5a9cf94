/*
 * Shows a full-screen promotional popup on the home screen. Its image and its tap action come from
 * GameConfigSpf when storyMode is set and from ReminderPrefs otherwise. The constructor inflates
 * the layout and wires the listeners. The image loads only after layout, so Glide can use the
 * view's measured size. Showing and tapping are reported to ReminderPrefs, and a picture tap
 * closes the popup.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.StoryActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.tools.EventUtils;

import app.prefs.AppUtils;
import app.prefs.GameConfigSpf;
import app.prefs.ReminderPrefs;
import com.bumptech.glide.Glide;

/**
 * 首页推广弹窗（故事或主题）
 */
public class BestWeekPopup extends PopupWindow {

    //==============================================================================================

    private Context context;

    private boolean storyMode;

    //==============================================================================================

    public BestWeekPopup(Context context, boolean storyMode) {

        this.context = context;
        this.storyMode = storyMode;

        setOutsideTouchable(false);

        setClippingEnabled(false);

        setAnimationStyle(R.style.anim_popupWindow);

        setupView();
    }

    private void setupView() {

        View contentView = View.inflate(context, R.layout.popupwindow_best_week, null);

        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView pictureImage = contentView.findViewById(R.id.iv_pic);

        ImageView closeButton = contentView.findViewById(R.id.iv_close);

        // The close button becomes visible 3000 ms after setup; until then the layout's own
        // visibility applies, so the user may have to wait or tap the picture.
        closeButton.postDelayed(() -> closeButton.setVisibility(View.VISIBLE), 3000);
        closeButton.setOnClickListener(this::onCloseClick);
        pictureImage.setOnClickListener(this::onPictureClick);

        // Posting defers the load until after layout. Called directly, getWidth and getHeight
        // could still be 0 and give Glide a useless override size.
        pictureImage.post(() -> loadPicture(pictureImage));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        ReminderPrefs.onPopupShown(context, "home_popup", "home");
    }

    private void loadPicture(ImageView pictureImage) {

        // The context is cast to Activity, so this popup must be built from an Activity; a
        // finishing or destroyed one skips the load.
        if (context == null || ((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {

            return;
        }


        Glide.with(context).load(storyMode ? GameConfigSpf.getStoryHomePopImg() : ReminderPrefs.getPopupImage(context)).skipMemoryCache(true)
                .override(pictureImage.getWidth(),
                        pictureImage.getHeight()).into(pictureImage);
    }

    private void onPictureClick(View v) {

        if (context == null) {

            return;
        }

        if (storyMode) {

            EventUtils.onEvent(context, "tap_story_pop");

            String downloadUrl = GameConfigSpf.getStoryHomePopDownLoadUrl();
            String storyUrl = GameConfigSpf.getStoryHomeStoryUrl();

            // In story mode, a non-empty download URL opens a web page. Failing that, a non-empty
            // story URL launches StoryActivity, and failing that a TemplateActivity host switches
            // to tab 1. With neither URL and another host, nothing opens but the popup still
            // closes.
            if (!TextUtils.isEmpty(downloadUrl)) {

                AppUtils.openWeb(context, "", downloadUrl);
            } else if (!TextUtils.isEmpty(storyUrl)) {

                StoryActivity.launch(context, storyUrl);
            } else {

                if (context instanceof TemplateActivity) {
                    ((TemplateActivity) context).selectTab(1);
                }
            }
        } else {

            String bestWeekLink = ReminderPrefs.getPopupLink(context);

            if (TextUtils.isEmpty(bestWeekLink)) {

                ReminderPrefs.onPopupClicked(context, "home_popup", "home");
            } else {

                ReminderPrefs.onPopupJump(context, "home_popup", "home", "theme", false);

                // 启动主题
                ThemeActivity.launch(context, bestWeekLink);
            }
        }

        // Every branch past the null check ends here, so a picture tap always closes the popup.
        dismiss();
    }

    private void onCloseClick(View v) {

        dismiss();
    }
}
