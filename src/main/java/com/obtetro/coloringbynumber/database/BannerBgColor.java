package com.obtetro.coloringbynumber.database;

/**
 * The background colours behind one home banner.
 */
public class BannerBgColor {

    public String startColor;
    public String endColor;

    public BannerBgColor(String startColor, String endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }
}
