package com.obtetro.coloringbynumber.logIn;

import com.meldevio.paymediation.OnLogInListener;
import com.obtetro.coloringbynumber.database.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Receives the WeChat sign-in result and hands it to LogInActivity as event 1017: "cancel", or the
 * login data built from the WeChat user info, which LogInActivity reports to the app server.
 */
public class WeChatLoginListener implements OnLogInListener {

    private final LogInActivity activity;

    public WeChatLoginListener(LogInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginResult(String res, String openId, String userInfo) {
        if (!"ok".equalsIgnoreCase(res)) {
            EventBus.getDefault().post(new MessageEvent<>(1017, "cancel"));
            return;
        }
        try {
            JSONObject user = new JSONObject(userInfo);
            String data = ServerUtil.buildLoginData("wechat", openId, user.optString("nickname"),
                    user.optString("headimgurl"), user.optString("province"), user.optString("city"),
                    user.optInt("sex", -1), user.optString("unionid"));
            EventBus.getDefault().post(new MessageEvent<>(1017, data));
        } catch (Exception e) {
            activity.showLoginError(e);
        }
    }
}
