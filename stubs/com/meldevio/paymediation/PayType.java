// Stand-in for the pay-mediation module's payment channels.
package com.meldevio.paymediation;

public enum PayType {
    WECHAT,
    ALIPAY
}
