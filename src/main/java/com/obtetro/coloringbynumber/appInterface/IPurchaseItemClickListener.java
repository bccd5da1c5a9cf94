package com.obtetro.coloringbynumber.appInterface;

import com.obtetro.coloringbynumber.pay.PurchaseBean;

/**
 * Tap on one offer of the purchase list.
 */
public interface IPurchaseItemClickListener {

    void onPurchaseItemClick(PurchaseBean purchaseBean);
}
