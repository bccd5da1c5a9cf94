package popup;

import android.content.Context;

import com.obtetro.coloringbynumber.view.PopNewRateUs;

/**
 * The rate-us popup offered once the user has finished enough pictures.
 */
public class PromoPopup extends PopNewRateUs {

    public PromoPopup(Context context) {
        super(context);
    }
}
