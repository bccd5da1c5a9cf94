package com.obtetro.coloringbynumber.jsonBean;

/**
 * A skin of the skin store (JSON); skinStatus 1 free, 2 to buy, 3 owned.
 */
public class SkinBean {

    public String skinId;
    public String skinName;
    public int skinStatus;
    public String iap_price;
    public String skinDetailUrl;
    public String bottomUrl;

    public String getSkinName() {
        return skinName;
    }

    public String getIap_price() {
        return iap_price;
    }

    public String getSkinDetailUrl() {
        return skinDetailUrl;
    }
}
