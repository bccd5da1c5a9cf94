package popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

/**
 * Tells the user that a bonus link has nothing new: its pictures or its gift were already
 * claimed.
 */
public class BonusPopup extends PopupWindow {

    public BonusPopup(Context context) {
        View contentView = View.inflate(context, R.layout.popup_bonus, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        contentView.findViewById(R.id.bonus_ok_tv).setOnClickListener(v -> dismiss());
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }
}
