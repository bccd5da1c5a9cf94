// Stand-in for the QQ sign-in module's result callback.
package com.meldevio.tencent;

public interface QQLogInListener {

    void onLoginResult(String res, String openId, String userInfo);
}
