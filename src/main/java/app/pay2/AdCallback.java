package app.pay2;

/**
 * The result of a purchase started from the store.
 */
public interface AdCallback {

    /**
     * 0 paid, 2 cancelled, anything else failed.
     */
    void onPurchaseResult(int result);
}
