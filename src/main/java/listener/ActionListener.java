package listener;

import com.obtetro.coloringbynumber.pay.PurchaseBean;

/**
 * The store's offer that is paid for by watching a reward video instead of money.
 */
public interface ActionListener {

    void onRewardVideoPurchase(PurchaseBean purchase);
}
