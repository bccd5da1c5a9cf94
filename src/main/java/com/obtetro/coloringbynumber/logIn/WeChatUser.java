package com.obtetro.coloringbynumber.logIn;

/**
 * WeChat's user info of the signed-in account.
 */
public class WeChatUser {

    public String openid;
    public String nickname;
    public int sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public String unionid;
}
