package com.obtetro.coloringbynumber.database;

/**
 * The app promotion configuration of the remote configuration (JSON).
 */
public class PromotionBean {

    public String package_name;
    public String download_url;
    public String float_icon_location;
    public boolean float_icon_enabled;
    public String float_icon_img;
    public String home_popup_img;
    public boolean home_popup_enabled;
    public String flag;
    public String themeUrl;
}
