package com.obtetro.coloringbynumber.constant;

/**
 * Sale kinds of a template as stored in its saleType: free, unlocked by a reward video
 * (subscription) or by a reward.
 */
public class SaleConstant {

    public static final int SALE_FREE = 0;
    public static final int SALE_SUBSCRIPTION = 1;
    public static final int SALE_REWARD = 2;
}
