package popup;

import android.content.Context;

import com.obtetro.coloringbynumber.view.PopPicGift;

/**
 * Shows the pictures a bonus link unlocked: their count and the first one's thumbnail.
 */
public class GiftPopup extends PopPicGift {

    public GiftPopup(Context context) {
        super(context);
    }
}
