// Stand-in for the Douyin open SDK sign-in: authorize answers at once, as the account named by the
// system property stub.signin.account (default "tester"), by starting the request's
// callerLocalEntry activity with that account as the auth code in extra EXTRA_AUTH_CODE.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;

public class DouYinOpenApi {

    public static final String EXTRA_AUTH_CODE = "douyin_auth_code";

    private final Activity activity;

    DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    public boolean authorize(Authorization.Request request) {
        if (request == null || TextUtils.isEmpty(request.callerLocalEntry)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, request.callerLocalEntry);
        intent.putExtra(EXTRA_AUTH_CODE, System.getProperty("stub.signin.account", "tester"));
        activity.startActivity(intent);
        return true;
    }
}
