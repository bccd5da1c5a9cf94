package app.popup;

import android.content.Context;

import com.obtetro.coloringbynumber.view.BestWeekWindow;

/**
 * The best-of-week entry popup: its picture opens the best-of-week page, reporting where it was
 * opened from.
 */
public class BestWeekPopup2 extends BestWeekWindow {

    public BestWeekPopup2(Context context, String location) {
        super(context, location);
    }
}
