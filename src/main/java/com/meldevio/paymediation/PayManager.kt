/*
 * Sends a payment either to an in-app activity or straight to the Alipay wrapper, and maps each
 * provider's raw result code onto the three shared constants below. startPay keeps the caller's
 * callback in one object-wide field, and disposePayResult later reads and clears it. A second
 * startPay before a result arrives replaces the earlier callback.
 */
package com.meldevio.paymediation

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.meldevio.WeChatUtil
import com.meldevio.alipay.AliPay

object PayManager {


    const val PAY_SUCCESS = 0
    const val PAY_FAILED = 1
    const val PAY_CANCEL = 2

    private var onPayResult: OnPayResult? = null


    /**
     * 判断是否安装微信
     */
    private fun checkWeChatInstall(context: Context): Boolean = WeChatUtil.isWxAppInstall(context)

    /**
     * Unrecognised codes from either provider fall back to PAY_FAILED; for example, an Alipay code
     * of 4000 returns 1.
     */
    private fun convertResultCode(type: PayType, resultCode: Int): Int {
        var code = PAY_FAILED

        when (type) {
            PayType.WECHAT -> code = when (resultCode) {
                -1 -> PAY_FAILED
                -2 -> PAY_CANCEL
                0 -> PAY_SUCCESS
                else -> PAY_FAILED
            }
            PayType.ALIPAY -> {
                code = when (resultCode) {
                    9000 -> PAY_SUCCESS
                    6001 -> PAY_CANCEL
                    else -> PAY_FAILED
                }
            }
        }
        return code
    }


    // 安装了微信时走微信支付页面, 否则走支付宝
    @JvmOverloads
    @JvmStatic
    fun startPay(
        payType: PayType = PayType.ALIPAY,
        userId: String,
        activity: Activity,
        price: Double,
        content: String,
        url: String = "http://cpt.gc.example/api/payok",
        onPayResult: OnPayResult?
    ) {
        // The callback is stored before branching because neither branch receives it directly.
        // Since the field is private, only disposePayResult ever invokes it.
        PayManager.onPayResult = onPayResult
        if (checkWeChatInstall(activity)) {
            val intent = Intent(activity, PayActivity::class.java)
            // PayActivity receives the order only through these four extras, keyed by these exact
            // strings.
            intent.putExtra("user_id", userId)
            intent.putExtra("price", price)
            intent.putExtra("content", content)
            intent.putExtra("url", url)
            activity.startActivity(intent)
        } else {
            AliPay.aliPay(
                activity,
                userId,
                price.toString(),
                content,
                object : AliPay.OnPayResultListener {
                    override fun onPayResult(resultCode: Int) {
                        disposePayResult(PayType.ALIPAY, resultCode)
                    }
                })
        }
    }


    // 处理支付返回值
    internal fun disposePayResult(payType: PayType, resultCode: Int) {
        // The listener is copied and the field cleared before the call, so a listener that starts
        // a new payment keeps its new callback. Repeated calls do nothing once the field is null.
        val listener = onPayResult
        onPayResult = null
        listener?.onPayResultListener(convertResultCode(payType, resultCode))
    }

    /* --------------------- 第三方登陆 ----------------------*/
    fun startLogIn(
        type: String,
        onLogInResult: OnLogInListener
    ) {
        when (type) {
            "qq" -> {

            }
            "wechat" -> {

            }
        }

    }

    /* --------------------- 第三方登陆 ----------------------*/
}
