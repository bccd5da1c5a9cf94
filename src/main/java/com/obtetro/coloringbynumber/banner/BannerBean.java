package com.obtetro.coloringbynumber.banner;

/**
 * One banner of the home screen, read by Gson from the banner config. type tells what a tap does
 * (a theme, a texture, a best-week topic, an app promotion, a QQ group ...); an entry without a
 * type opens clickUrl.
 */
public class BannerBean {

    private String type;
    private String bannerUrl;
    private String padBannerUrl;
    private String clickUrl;
    public String themeUrl;
    public String templateName;
    public String promotionAppName;
    public String promotionDownLoadUrl;
    /**
     * Background colour behind the banner, as hex digits without '#'.
     */
    public String startColor;

    public String getType() {
        return type;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getPadBannerUrl() {
        return padBannerUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
