/*
 * Holds fixed client identifier and storefront URL strings as public constants.
 */
package com.meldevio.commerce;

public class CommerceConstant {

    public static final String YOUZAN_CLIENT_ID = "YOUR_YOUZAN_CLIENT_ID";
    public static final String YOUZAN_URL = "https://shop.example/v2/showcase/homepage?alias=YOUR_SHOP_ALIAS";

}
