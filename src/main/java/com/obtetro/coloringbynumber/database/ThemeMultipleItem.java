/*
 * Fixes each list row's type at construction and fills only the fields that constructor takes. The
 * other references stay null, hideTab stays false and aspectRatio stays 0. No constructor sets
 * actionUrl or aspectRatio, so callers assign them after building the item.
 */
package com.obtetro.coloringbynumber.database;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * An item of a theme or story list: header (1), link (2), tab (3), picture count (4), or a picture
 * shown by its shape (5 to 8) or at aspectRatio (9).
 */
public class ThemeMultipleItem implements MultiItemEntity {

    private final int itemType;
    public ThemeBean.Header header;
    public ThemeBean.Link link;
    public ImgInfo imgInfo;
    public String themeId;
    public String pic_type;
    public String pic_info;
    public boolean hideTab;
    public String actionUrl;
    public float aspectRatio;

    /**
     * This constructor and the link one both take (int, object, String). A bare null as the second
     * argument is ambiguous at compile time and needs a cast to Header or Link.
     */
    public ThemeMultipleItem(int itemType, ThemeBean.Header header, String pic_info) {
        this.itemType = itemType;
        this.header = header;
        this.pic_info = pic_info;
    }

    public ThemeMultipleItem(int itemType, ThemeBean.Link link, String themeId) {
        this.itemType = itemType;
        this.link = link;
        this.themeId = themeId;
    }

    public ThemeMultipleItem(int itemType, String pic_type, String pic_info, boolean hideTab) {
        this.itemType = itemType;
        this.pic_type = pic_type;
        this.pic_info = pic_info;
        this.hideTab = hideTab;
    }

    public ThemeMultipleItem(int itemType, ImgInfo imgInfo) {
        this.itemType = itemType;
        this.imgInfo = imgInfo;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
