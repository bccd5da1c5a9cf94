package com.obtetro.coloringbynumber.pay;

/**
 * One offer of the store: its SKU and name, icon, prices, description and the tools it grants.
 * Read by Gson from the purchase list, so the field names are the JSON keys.
 */
public class PurchaseBean {

    private String purchaseSku;
    private String purchaseItemName;
    private int purchaseIconId;
    /**
     * The price charged.
     */
    private double purchaseRealPrice;
    /**
     * The price shown struck through.
     */
    private double purchaseTotalPrice;
    private String purchaseContent;
    /**
     * The theme a theme purchase unlocks.
     */
    private String themeName;
    private int hintCount;
    public int wandCount;
    public int brushCount;

    public String getPurchaseSku() {
        return purchaseSku;
    }

    public void setPurchaseSku(String purchaseSku) {
        this.purchaseSku = purchaseSku;
    }

    public String getPurchaseItemName() {
        return purchaseItemName;
    }

    public void setPurchaseItemName(String purchaseItemName) {
        this.purchaseItemName = purchaseItemName;
    }

    public int getPurchaseIconId() {
        return purchaseIconId;
    }

    public void setPurchaseIconId(int purchaseIconId) {
        this.purchaseIconId = purchaseIconId;
    }

    public double getPurchaseRealPrice() {
        return purchaseRealPrice;
    }

    public void setPurchaseRealPrice(double purchaseRealPrice) {
        this.purchaseRealPrice = purchaseRealPrice;
    }

    public double getPurchaseTotalPrice() {
        return purchaseTotalPrice;
    }

    public void setPurchaseTotalPrice(double purchaseTotalPrice) {
        this.purchaseTotalPrice = purchaseTotalPrice;
    }

    public String getPurchaseContent() {
        return purchaseContent;
    }

    public void setPurchaseContent(String purchaseContent) {
        this.purchaseContent = purchaseContent;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public int getHintCount() {
        return hintCount;
    }

    public void setHintCount(int hintCount) {
        this.hintCount = hintCount;
    }
}
