// Stand-in for the pay-mediation module's WeChat Pay screen (the payment service can't be had
// here): it answers unpaid (-2, cancelled) through PayManager's result handler and closes.
package com.meldevio.paymediation

import android.app.Activity
import android.os.Bundle

class PayActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PayManager.disposePayResult(PayType.WECHAT, -2)
        finish()
    }
}
