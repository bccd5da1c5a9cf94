// Stand-in for the QQ sign-in screen (the QQ service can't be had here): it answers at once with
// the account named by the system property stub.signin.account (default "tester") as the open id,
// through QQUtil.disposeResult("success", openId, userInfo JSON with the nickname), and closes.
package com.meldevio.tencent;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("stub.signin.account", "tester");
        try {
            QQUtil.INSTANCE.disposeResult("success", account, new JSONObject().put("nickname", account).toString());
        } catch (JSONException e) {
            Log.e("QQLogInActivity", "no login result", e);
        }
        finish();
    }
}
