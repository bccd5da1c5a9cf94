package app.popup;

import android.content.Context;

import com.obtetro.coloringbynumber.view.UnlockThemePopupWindow;

/**
 * Offers to buy a locked theme; the button text carries the price.
 */
public class UnlockThemePopup extends UnlockThemePopupWindow {

    public UnlockThemePopup(Context context) {
        super(context);
    }

    public void setUnlockText(String text) {
        setPrice(text);
    }

    public void setListener(IUnlockOnClick listener) {
        setIUnlockOnClick(listener);
    }
}
