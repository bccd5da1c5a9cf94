/*
 * Builds a full-screen popup whose image is fetched from the configured popup address. The image
 * and the close button each get a click handler. The image handler logs the tap, starts the
 * activity page with the source "popup", and then closes the popup. The close button is revealed
 * by a delayed post, and its handler only dismisses.
 */
package popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.tools.EventUtils;

import app.prefs.ActivationUtils;

/**
 * The Mickey activity's home popup: its picture opens the activity page. The close button
 * appears after 3 s.
 */
public class NoticePopup extends PopupWindow {

    public NoticePopup(Context context) {
        setOutsideTouchable(false);
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        View contentView = View.inflate(context, R.layout.popupwindow_best_week, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView pictureImage = contentView.findViewById(R.id.iv_pic);
        ImageView closeButton = contentView.findViewById(R.id.iv_close);
        // The reveal is posted on the button's own message queue, 3000 ms after construction, not
        // after the popup is shown.
        closeButton.postDelayed(() -> closeButton.setVisibility(View.VISIBLE), 3000);
        closeButton.setOnClickListener(v -> dismiss());
        pictureImage.setOnClickListener(v -> {
            EventUtils.logEvent(context, "tap_mickey_pop");
            MickeyActivity.start(context, "popup");
            dismiss();
        });
        // Glide refuses a destroyed Activity, so the load is skipped then. Any context that is not
        // an Activity always loads.
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            Glide.with(context).load(ActivationUtils.getPopupImage()).into(pictureImage);
        }
    }
}
