/*
 * Builds a full-screen, focusable popup from popup_fcm_verify. Each of its two buttons closes the
 * popup and then tells the optional callback which button was tapped. The click handlers read the
 * listener field when they run, so setListener can be called before or after the popup is built.
 * show() queues the display on the parent view and skips it if the activity has closed by then.
 */
package app.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

/**
 * The anti-addiction real-name check asked before play: a name and a resident ID number.
 * Verifying is onVerified, leaving is onConfirm.
 */
public class FcmVerifyPopup extends PopupWindow {

    private final Activity activity;
    private final View anchor;
    /**
     * Null until setListener is called; until then a tap only dismisses the popup.
     */
    private FcmVerifyCallback listener;

    public FcmVerifyPopup(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
        View contentView = View.inflate(activity, R.layout.popup_fcm_verify, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // With clipping off, the match-parent window may extend past the screen edges instead of
        // being fitted inside them.
        setClippingEnabled(false);
        // The popup is dismissed before the callback runs, so it is already closed when the
        // callback acts.
        contentView.findViewById(R.id.fcm_verify_tv).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onVerified();
            }
        });
        contentView.findViewById(R.id.fcm_exit_tv).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }

    public void setListener(FcmVerifyCallback listener) {
        this.listener = listener;
    }

    /**
     * Shows over the given view, or over the whole window when there is none.
     */
    public void show() {
        View parent = anchor != null ? anchor : activity.getWindow().getDecorView();
        // Posting defers showAtLocation until the parent's message queue runs it, normally after
        // the view is attached; the activity check is made at that later moment, so an activity
        // closed meanwhile gets no popup.
        parent.post(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                // NO_GRAVITY at 0,0 puts the window's corner at the top left, and with
                // match-parent size it covers the parent's window.
                showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            }
        });
    }

    public interface FcmVerifyCallback {

        void onConfirm();

        void onVerified();
    }
}
