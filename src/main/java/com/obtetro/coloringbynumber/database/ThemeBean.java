/*
 * Keeps a parsed theme or story as public fields, with four static nested holders. Header is the
 * top block, each Link is a row in link, and Extra with its Intro holds the story data. pic lists
 * the ImgInfo templates. Only compareTo has logic, and nested objects and lists are null when not
 * set.
 */
package com.obtetro.coloringbynumber.database;

import com.obtetro.coloringbynumber.jsonBean.RoleItemsBean;

import java.util.List;

/**
 * A theme or story (JSON): its entry in the discover list, its header, links, pictures and, for a
 * story, the extra data (intro audio, zip of resources, roles). Sorted by weight, highest first.
 */
public class ThemeBean implements Comparable<ThemeBean> {

    public String id;
    public String themeId;
    public String name;
    public String description;
    public String cover;
    public String content_url;
    public boolean isNew;
    public boolean isAudio;
    public boolean isSpecial;
    public int androidVersionCode;
    public int weight;
    public String pic_type;
    public String pic_info;
    public Header header;
    public List<Link> link;
    public List<ImgInfo> pic;
    public Extra extra;

    @Override
    public int compareTo(ThemeBean o) {
        // The arguments are swapped to sort from highest weight down. For weights 5 and 2, this
        // gives Integer.compare(2, 5) = -1, so the theme weighing 5 comes first. Equal weights
        // give 0. Integer.compare, unlike a subtraction, cannot overflow for extreme weights.
        return Integer.compare(o.weight, weight);
    }

    /**
     * Static, so a Header can be built or parsed without an enclosing ThemeBean.
     */
    public static class Header {
        public String themeId;
        public String title;
        public String author;
        public String detail;
        public String info;
        public String type_2;
        public String thumbnail;
        public String bgStart;
        public String bgEnd;
        public boolean isEnd;
        public boolean isAudio;
        public boolean isSpecialTheme;
        public int android_iap;
        public String amount;
        public String shareImg;
        public int purchaseId;
        public double purchasePrice;
        public String contentColor;
        public String introduceBg_top;
        public String introduceBg_bottom;
        public String introduceBg_color;
        public String continue_btn_color;
    }

    public static class Link {
        public String leftIcon;
        public String leftText;
        public String rightText;
        public int action;
        public String url;
    }

    public static class Extra {
        public Intro intro;
        public String zipVersion;
        public String zipUrl;
        public String actionUrl;
        public List<RoleItemsBean> roleItems;
    }

    public static class Intro {
        public String audioName;
    }
}
