package com.meldevio.paymediation;

/**
 * 支付接口回调
 */

public interface OnPayResult {

    /**
     * 支付回调
     * @param resultCode 支付结果码
     */
    void onPayResultListener(int resultCode);

}
