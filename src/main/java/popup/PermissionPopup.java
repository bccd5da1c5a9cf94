package popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.database.PermissionConfig;

/**
 * The first-start agreement: what the privacy policy covers and why the app asks for phone-state
 * and storage permissions. Only agreeing goes on; the popup cannot be closed otherwise.
 */
public class PermissionPopup extends PopupWindow {

    private Listener listener;

    /**
     * The config fetched for the popup may be null; the texts of the layout are used either way.
     */
    public PermissionPopup(Context context, PermissionConfig config) {
        View contentView = View.inflate(context, R.layout.popup_permission, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setClippingEnabled(false);
        contentView.findViewById(R.id.permission_agree_tv).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAgree();
            }
        });
        contentView.findViewById(R.id.permission_reject_tv).setOnClickListener(v -> {
            if (listener != null) {
                listener.onReject();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        void onAgree();

        void onReject();
    }
}
