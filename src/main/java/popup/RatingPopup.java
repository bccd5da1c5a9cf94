package popup;

import android.content.Context;

import com.obtetro.coloringbynumber.view.PopQQGift;

/**
 * The join-us gift of a gift link: one hint, granted when it shows.
 */
public class RatingPopup extends PopQQGift {

    public RatingPopup(Context context) {
        super(context);
    }
}
