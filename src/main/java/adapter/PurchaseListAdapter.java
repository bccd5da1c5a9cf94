/*
 * Store list of offers that keeps all of AdapterPurchase's behaviour and only adds a setter named
 * setOnItemClickListener.
 */
package adapter;

import android.content.Context;

import com.obtetro.coloringbynumber.adapter.AdapterPurchase;
import com.obtetro.coloringbynumber.appInterface.IPurchaseItemClickListener;
import com.obtetro.coloringbynumber.pay.PurchaseBean;

import java.util.List;

/**
 * The store's list of further offers.
 */
public class PurchaseListAdapter extends AdapterPurchase {

    public PurchaseListAdapter(List<PurchaseBean> list, Context context) {
        super(list, context);
    }

    /**
     * Passes the listener straight to setIPurchaseItemClickListener.
     */
    public void setOnItemClickListener(IPurchaseItemClickListener listener) {
        setIPurchaseItemClickListener(listener);
    }
}
