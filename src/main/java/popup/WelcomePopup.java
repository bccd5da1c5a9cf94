package popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

import app.prefs.AppPreferences;
import app.prefs.AppUtils;

/**
 * Invites a regular user to join the players' QQ group, where gifts are handed out.
 */
public class WelcomePopup extends PopupWindow {

    public WelcomePopup(Context context) {
        View contentView = View.inflate(context, R.layout.popup_welcome, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        contentView.findViewById(R.id.welcome_close_iv).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.welcome_join_tv).setOnClickListener(v -> {
            // 3: joined from the welcome popup
            AppUtils.joinQQGroup(context, AppPreferences.getQqGroup(), 3);
            dismiss();
        });
    }
}
