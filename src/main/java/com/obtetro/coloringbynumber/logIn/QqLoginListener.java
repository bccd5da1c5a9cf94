package com.obtetro.coloringbynumber.logIn;

import com.meldevio.tencent.QQLogInListener;
import com.obtetro.coloringbynumber.database.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Receives the QQ sign-in result and hands it to LogInActivity as event 1017: "cancel", or the
 * login data built from the QQ user info, which LogInActivity reports to the app server.
 */
public class QqLoginListener implements QQLogInListener {

    private final LogInActivity activity;

    public QqLoginListener(LogInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginResult(String res, String openId, String userInfo) {
        // Anything but a success with an open id counts as cancelled.
        if (!"success".equalsIgnoreCase(res) || openId == null || openId.isEmpty()) {
            EventBus.getDefault().post(new MessageEvent<>(1017, "cancel"));
            return;
        }
        try {
            JSONObject user = new JSONObject(userInfo);
            // QQ reports gender as text; 1 is male, 2 female.
            int gender = "男".equals(user.optString("gender")) ? 1 : 2;
            String data = ServerUtil.buildLoginData("qq", openId, user.optString("nickname"),
                    user.optString("figureurl_qq_2"), user.optString("province"), user.optString("city"),
                    gender, "");
            EventBus.getDefault().post(new MessageEvent<>(1017, data));
        } catch (Exception e) {
            activity.showLoginError(e);
        }
    }
}
