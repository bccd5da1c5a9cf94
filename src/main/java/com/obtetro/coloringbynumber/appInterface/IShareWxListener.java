package com.obtetro.coloringbynumber.appInterface;

/**
 * Choice of the WeChat share mask: share to a friend or to the moments.
 */
public interface IShareWxListener {

    void onShareWxFriend();

    void onShareWxUser();
}
