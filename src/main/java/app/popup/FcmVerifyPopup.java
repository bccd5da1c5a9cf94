package app.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

import java.util.Calendar;

import app.prefs.AppUtils;

/**
 * The anti-addiction real-name check asked before play: a name and an 18-digit resident ID
 * number. The number must carry a valid check digit and belong to an adult; then the listener
 * hears onVerified. Leaving is onConfirm.
 */
public class FcmVerifyPopup extends PopupWindow {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private final Activity activity;
    private final View anchor;
    private FcmVerifyCallback listener;

    public FcmVerifyPopup(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
        View contentView = View.inflate(activity, R.layout.popup_fcm_verify, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setClippingEnabled(false);
        EditText nameView = contentView.findViewById(R.id.fcm_name_et);
        EditText idView = contentView.findViewById(R.id.fcm_id_et);
        contentView.findViewById(R.id.fcm_verify_tv).setOnClickListener(v ->
                verify(nameView.getText().toString().trim(), idView.getText().toString().trim()));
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
    public void show2() {
        View parent = anchor != null ? anchor : activity.getWindow().getDecorView();
        parent.post(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            }
        });
    }

    private void verify(String name, String idNumber) {
        if (name.length() < 2) {
            AppUtils.showToast(activity.getString(R.string.ownapp_fcm_name_error));
            return;
        }
        if (!isValidIdNumber(idNumber)) {
            AppUtils.showToast(activity.getString(R.string.ownapp_fcm_id_error));
            return;
        }
        if (!isAdult(idNumber)) {
            AppUtils.showToast(activity.getString(R.string.ownapp_fcm_minor));
            return;
        }
        dismiss();
        if (listener != null) {
            listener.onVerified();
        }
    }

    /**
     * 17 digits and a check character computed from them (GB 11643).
     */
    private static boolean isValidIdNumber(String id) {
        if (TextUtils.isEmpty(id) || id.length() != 18) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = id.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == CHECK_CODES[sum % 11];
    }

    /**
     * The birth date sits at digits 7 to 14 (yyyyMMdd); adult means 18 today or older.
     */
    private static boolean isAdult(String id) {
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        Calendar adultDay = Calendar.getInstance();
        adultDay.clear();
        adultDay.set(year + 18, month - 1, day);
        return !adultDay.after(Calendar.getInstance());
    }

    public interface FcmVerifyCallback {

        void onConfirm();

        void onVerified();
    }
}
