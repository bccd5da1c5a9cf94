package com.obtetro.coloringbynumber.douyinapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.douyin.DouYinOpenApi;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.logIn.ServerUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Where the Douyin sign-in returns: the auth code goes to LogInActivity as event 1017, or
 * "cancel" without one, and this screen closes.
 */
public class DouYinEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra(DouYinOpenApi.EXTRA_AUTH_CODE);
        if (TextUtils.isEmpty(code)) {
            EventBus.getDefault().post(new MessageEvent<>(1017, "cancel"));
        } else {
            EventBus.getDefault().post(new MessageEvent<>(1017,
                    ServerUtil.buildLoginData("douyin", code, code, "", "", "", -1, "")));
        }
        finish();
    }
}
