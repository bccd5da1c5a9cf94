package com.obtetro.coloringbynumber.logIn;

/**
 * WeChat's answer to the code-for-token request of the sign-in.
 */
public class AccessToken {

    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
}
