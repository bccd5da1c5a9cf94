/*
 * The activity is a sign-in screen for WeChat, QQ and Douyin. Nothing starts until the agreement
 * checkbox is ticked. A button click shows the "认证中" overlay and hands off to the chosen
 * provider's SDK. The provider's result comes back later as an EventBus message with code 1017.
 * disposeLogIn sends that result to the server, and handleLoginResponse parses the reply, stores
 * the profile in UserSessionPrefs, posts code 1014 and closes through finishAuthFlow. EventBus
 * registration in initViews must stay paired with unregistering in onDestroy.
 */
package com.obtetro.coloringbynumber.logIn

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.calvofen.by.number.paint.ly.pixel.art.cn.R
import com.obtetro.coloringbynumber.activity.BaseActivity
import com.obtetro.coloringbynumber.database.MessageEvent
import com.obtetro.coloringbynumber.database.SocialEventBean
import com.obtetro.coloringbynumber.tools.EventUtils
import com.meldevio.WeChatUtil
import app.prefs.LogUtils
import login.session.UserSessionPrefs
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import com.meldevio.tencent.QQUtil

class LogInActivity : BaseActivity(), View.OnClickListener {

    /**
     * All three helpers delegate to startWithReason, so every launch carries the startFromWeb,
     * router and reason extras. Their defaults are false, "" and -1, and finishAuthFlow reads them
     * back.
     */
    companion object Launcher {

        @JvmStatic
        fun start(context: Context) {
            startWithReason(context)
        }

        @JvmStatic
        fun startFromWeb(context: Context, startFromWeb: Boolean) {
            startWithReason(context, startFromWeb)
        }

        @JvmStatic
        fun startWithRouter(context: Context, startFromWeb: Boolean, router: String) {
            startWithReason(context, startFromWeb, router)
        }

        @JvmStatic
        fun startWithReason(
            context: Context,
            startFromWeb: Boolean = false,
            router: String = "",
            reason: Int = -1
        ) {
            val intent = Intent(context, LogInActivity::class.java)
            intent.putExtra("startFromWeb", startFromWeb)
            intent.putExtra("router", router)
            intent.putExtra("reason", reason)
            context.startActivity(intent)
        }
    }

    /**
     * Set to "wechat", "qq" or "douyin" when a provider button is clicked, and sent with every
     * login log call. It stays "" until one of those buttons is pressed.
     */
    private var logInType: String = ""

    /**
     * Time of the last accepted click, used by the two-second debounce in onClick.
     */
    private var clickTime = 0L

    /**
     * Views are looked up lazily on first access, after the layout is set. The !! makes a missing
     * id throw instead of yielding null.
     */
    private val btn_login_wechat by lazy { findViewById<View>(R.id.btn_login_wechat)!! }
    private val btn_login_qq by lazy { findViewById<View>(R.id.btn_login_qq)!! }
    private val btn_login_douyin by lazy { findViewById<View>(R.id.btn_login_douyin)!! }
    private val auth_close by lazy { findViewById<View>(R.id.auth_close)!! }
    private val auth_bg_screen by lazy { findViewById<View>(R.id.auth_bg_screen)!! }
    private val iv_fcm_tip by lazy { findViewById<View>(R.id.iv_fcm_tip)!! }
    private val rl_fcm_tp by lazy { findViewById<View>(R.id.rl_fcm_tp)!! }
    private val iv_fcm_close by lazy { findViewById<View>(R.id.iv_fcm_close)!! }
    private val checkbox_login by lazy { findViewById<CompoundButton>(R.id.checkbox_login)!! }
    private val auth_group by lazy { findViewById<View>(R.id.auth_group)!! }
    private val auth_tv by lazy { findViewById<TextView>(R.id.auth_tv)!! }
    private val login_des_tv by lazy { findViewById<TextView>(R.id.login_des_tv)!! }

    override fun getLayoutResId() = R.layout.activity_login

    override fun initData() {}

    override fun initViews() {
        setupAgreementLinks()

        btn_login_wechat.setOnClickListener(this)
        btn_login_qq.setOnClickListener(this)
        btn_login_douyin.setOnClickListener(this)


        //点击x号，返回
        auth_close.setOnClickListener {
            finishAuthFlow()
        }

        // The background goes through onClick, but its id matches no branch. A tap on it only runs
        // the debounce and checkbox check, then logs logInStart with the current logInType.
        auth_bg_screen.setOnClickListener(this)

        // Without this registration onMessageEvent never receives the 1017 provider result.
        EventBus.getDefault().register(this)

        // fcm协议说明监听
        iv_fcm_tip.setOnClickListener {
            rl_fcm_tp.visibility = View.VISIBLE
        }


        // The empty listener consumes taps on the tip panel so they do not reach the views beneath
        // it.
        rl_fcm_tp.setOnClickListener { }
        iv_fcm_close.setOnClickListener {
            rl_fcm_tp.visibility = View.GONE
        }

    }

    override fun onClick(v: View?) {
        // A click 1500 ms after the last accepted one is ignored; one at 2000 ms passes. clickTime
        // is updated before the checkbox check, so a click refused for the checkbox also starts a
        // new two-second window.
        if (System.currentTimeMillis() - clickTime < 2000) return
        clickTime = System.currentTimeMillis()
        if (!checkbox_login.isChecked) {
            Toast.makeText(
                v?.context,
                "请先勾选\"我已阅读并同意《隐私政策》和《服务条款》\"",
                Toast.LENGTH_SHORT
            ).show()
            return
        }


        v?.let {
            when (it.id) {
                R.id.btn_login_wechat -> {
                    // micro-message
                    logInType = "wechat"
                    // The overlay stays visible until a cancel result or an error hides it, or the
                    // activity finishes.
                    auth_group.visibility = View.VISIBLE
                    auth_tv.text = "认证中"

                    loginWithWeChat()

                }
                R.id.btn_login_qq -> {
                    logInType = "qq"
                    auth_group.visibility = View.VISIBLE
                    auth_tv.text = "认证中"
                    loginWithQQ()

                }
                R.id.btn_login_douyin -> {
                    // tiktok
                    logInType = "douyin"
                    auth_group.visibility = View.VISIBLE
                    auth_tv.text = "认证中"
                    authorizeDouyin()
                }
                else -> {

                }
            }

            // This runs after the when block for any clicked view that passed both checks,
            // including the background.
            EventUtils.logLoginStep(this, "logInStart", logInType, "")
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 向抖音平台发送授权登录申请
     */
    private fun authorizeDouyin() {
        // The user_info scope is requested, and callerLocalEntry names the activity class the SDK
        // is told to deliver its response to.
        val request = Authorization.Request()
        request.scope = "user_info"
        request.callerLocalEntry = "com.obtetro.coloringbynumber.douyinapi.DouYinEntryActivity"
        DouYinOpenApiFactory.create(this).authorize(request)
    }

    /**
     * 申请微信登录
     */
    private fun loginWithWeChat() {
        WeChatUtil.login(this, WeChatLoginListener(this))
    }

    /**
     * 申请QQ登录
     */
    private fun loginWithQQ() {
        QQUtil.qqLoginIn(this, QqLoginListener(this))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent<String>) {
        when (messageEvent.code) {
            // Only code 1017 is handled, and other codes are ignored. data!! throws if the event
            // has no payload. The coroutine lives in lifecycleScope because disposeLogIn suspends,
            // and it is cancelled if the activity is destroyed.
            1017 -> lifecycleScope.launch {
                this@LogInActivity.disposeLogIn(messageEvent.data!!)
            }
        }
    }

    private suspend fun disposeLogIn(data: String) {
        // 如果点击取消
        if ("cancel".equals(data, ignoreCase = true)) {
            auth_group.visibility = View.GONE
            return
        }

        // 登陆到服务器
        val logInSuc = ServerUtil.reportData2Server("commlogin", data)

        if ("error".equals(logInSuc, ignoreCase = true)) {
            showLoginError(Exception(logInSuc))
        } else if (logInSuc.isEmpty()) {
            showLoginError(Exception("empty response"))
        } else {
            try {
                handleLoginResponse(logInSuc)
            } catch (e: Exception) {
                showLoginError(e)
            }
        }
    }

    fun showLoginError(e: Exception) {
        // The exception message is logged as the outcome of logInEnd. The toast falls back to
        // "认证失败" when the message is null.
        EventUtils.logLoginStep(this, "logInEnd", logInType, e.message)
        auth_group.visibility = View.GONE
        Toast.makeText(this, e.message ?: "认证失败", Toast.LENGTH_SHORT).show()
    }

    private fun handleLoginResponse(logInSuc: String) {
        auth_tv.text = "数据同步中"
        LogUtils.log("XYZ==server==logInSuc", logInSuc)
        // A body that is not JSON, or lacks user, cid, uid, opendb, Nickname or AvatarURL, throws
        // here, and disposeLogIn catches it.
        val jsonObject = JSONObject(logInSuc)

        val user = jsonObject.getJSONObject("user")
        val cid = user.getInt("cid")
        val uid = user.getString("uid")


        val openDB = jsonObject.getJSONObject("opendb")
        val nickName = ServerUtil.decodeSafeBase64(openDB.getString("Nickname"))
        val avatarUrl = openDB.getString("AvatarURL")

        val oldUid = UserSessionPrefs.uid
        // Compared before saveUserProfile overwrites uid. A stored "Abc" and a new "abc" give
        // true; a different user gives false.
        UserSessionPrefs.isUseLocalCache = oldUid.equals(uid, ignoreCase = true)
        saveUserProfile(nickName, avatarUrl, uid, cid)

        // If reporting or posting throws, logInStatus is reset to 0 and the error is shown.
        // Profile fields already saved above are not rolled back.
        lifecycleScope.launch {


            try {
                EventUtils.logLoginStep(this@LogInActivity, "logInEnd", logInType, "suc")
                EventUtils.logUserProperty(this@LogInActivity, "loginType", logInType)
                ReportUtil.instance.reportLogin(jsonObject)
                // 1014 is posted before finish, so subscribers learn of the login while this
                // screen is still closing.
                EventBus.getDefault().post(MessageEvent<String>(1014))
                finishAuthFlow()
            } catch (e: Exception) {
                UserSessionPrefs.logInStatus = 0
                showLoginError(e)
                LogUtils.log("XYZ==server error", e.message)
            }

        }
    }

    private fun saveUserProfile(
        nickName: String,
        avatarUrl: String,
        uid: String,
        cid: Int,
    ) {
        UserSessionPrefs.nickName = nickName
        UserSessionPrefs.profileUrl = avatarUrl
        UserSessionPrefs.uid = uid
        UserSessionPrefs.cid = cid
        // Overwritten on every successful login with the current local time. The pattern always
        // yields 19 characters, and Locale.ENGLISH keeps the digits Western.
        UserSessionPrefs.regTime =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(System.currentTimeMillis())
    }

    private fun saveUserInfo(city: String, sex: Int, openType: Int) {
        UserSessionPrefs.userCity = city
        UserSessionPrefs.userSex = sex
        UserSessionPrefs.userOpenType = openType
    }

    private fun finishAuthFlow() {
        // Only web launches post 1023. A reason of -1, the default, is sent as 3, and any other
        // value passes through unchanged. The launch helpers always put a router extra, even an
        // empty one.
        if (intent.getBooleanExtra("startFromWeb", false)) {
            val reason = intent.getIntExtra("reason", -1)
            EventBus.getDefault().post(
                MessageEvent<String>(
                    1023,
                    SocialEventBean(
                        intent.getStringExtra("router"),
                        if (reason == -1) 3 else reason
                    )
                )
            )
        }
        finish()
    }

    override fun onStop() {
        super.onStop()
        // splashAllowed is set to true each time this activity stops, including when a provider
        // app or browser comes to the front.
        splashAllowed = true
    }

    private fun setupAgreementLinks() {
        // The clickable ranges are found with indexOf on this literal text. If a marker phrase no
        // longer appears, indexOf returns -1 and setSpan throws.
        val agreementText = SpannableString("登录即表示同意《隐私政策》和《服务协议》")

        val privacyClickable = object : ClickableSpan() {
            override fun onClick(widget: View) {
                try {
                    val uri =
                        Uri.parse("http://files.example/app/privacy-policy.html")
                    val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                        // NEW_TASK is set so the browser opens as its own task.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(intent)
                } catch (e: Exception) {
                    // A failure such as no app handling the URL is logged here. The service link
                    // below swallows the same failure without logging.
                    LogUtils.log("XYZ==", e.message)
                }
            }

            // The link is drawn in the fixed blue without an underline, overriding the default
            // link style.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#5B93EF")
                ds.isUnderlineText = false
            }
        }

        val serviceClickable = object : ClickableSpan() {
            override fun onClick(widget: View) {
                try {
                    val uri =
                        Uri.parse("http://files.example/app/service-policy.html")
                    val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(intent)
                } catch (e: Exception) {
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#5B93EF")
                ds.isUnderlineText = false
            }
        }

        val privacyPolicy = "《隐私政策》"
        val servicePolicy = "《服务协议》"

        // EXCLUSIVE_INCLUSIVE would let text typed at a span's end extend it. This text is never
        // edited, so only the range matters.
        agreementText.setSpan(
            privacyClickable,
            agreementText.indexOf(privacyPolicy),
            agreementText.indexOf(privacyPolicy) + privacyPolicy.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        agreementText.setSpan(
            serviceClickable,
            agreementText.indexOf(servicePolicy),
            agreementText.indexOf(servicePolicy) + servicePolicy.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        login_des_tv.text = agreementText
        // Without LinkMovementMethod the ClickableSpans receive no taps.
        login_des_tv.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes every key, Back included, so this screen can only be left
        // through the close button or a finished login.
        return true
    }

}
