package com.meldevio.paymediation;

/**
 * 支付接口回调
 */

// The first commit's @y (kotlin.Metadata) is left off: kotlinc can't see a Java class that
// carries it, and PayManager.kt uses this one.
public interface OnPayResult {

    /**
     * 支付回调
     * @param resultCode 支付结果码
     */
    void onPayResultListener(int resultCode);

}
