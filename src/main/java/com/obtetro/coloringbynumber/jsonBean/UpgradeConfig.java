package com.obtetro.coloringbynumber.jsonBean;

/**
 * The upgrade offer for this channel, read from the upgrade JSON.
 */
public class UpgradeConfig {

    public String channelName;
    public String title;
    public String content;
    public int apkautoupdate;
    public String apkver;
    public int apkaddr;
    public String apkurl;
    public int apkvercode;
    public String upgradeShop;
    public boolean needForceOpenShop;
}
