package com.obtetro.coloringbynumber.logIn;

import com.meldevio.paymediation.OnLogInListener;
import com.obtetro.coloringbynumber.database.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the WeChat sign-in result, the signed-in account's code, and hands it to LogInActivity
 * as event 1017: "cancel", or the login data for that account, which LogInActivity reports to the
 * app server.
 */
public class WeChatLoginListener implements OnLogInListener {

    /**
     * The result reaches the activity through the event bus.
     */
    public WeChatLoginListener(LogInActivity activity) {
    }

    @Override
    public void onLogInResult(String result) {
        if (result == null || result.isEmpty() || "cancel".equalsIgnoreCase(result)) {
            EventBus.getDefault().post(new MessageEvent<>(1017, "cancel"));
            return;
        }
        String data = ServerUtil.buildLoginData("wechat", result, result, "", "", "", -1, "");
        EventBus.getDefault().post(new MessageEvent<>(1017, data));
    }
}
