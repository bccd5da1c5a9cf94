package purchase;

import android.app.Activity;
import android.content.Context;

import com.obtetro.coloringbynumber.pay.PayUtils;
import com.obtetro.coloringbynumber.pay.PurchaseBean;

import java.util.List;

import app.pay2.AdCallback;

/**
 * The store's offers and their payment, through the pay utilities: the offer list comes from the
 * saved purchase config (or the bundled one) and a payment goes to the pay-mediation module. The
 * result reaches the callback as 0 paid, 1 failed or 2 cancelled.
 */
public class PurchaseManager {

    public static List<PurchaseBean> getPurchaseList(Context context) {
        return PayUtils.getPurchaseList(context);
    }

    /**
     * Nothing starts without an activity, and then the callback is not called.
     */
    public static void purchase(Activity activity, PurchaseBean purchase, AdCallback callback) {
        PayUtils.startPay(activity, purchase, resultCode -> {
            if (callback != null) {
                callback.onPurchaseResult(resultCode);
            }
        });
    }
}
