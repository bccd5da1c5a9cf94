/*
 * Holds one row of the activity list. Its type is fixed at construction, the two header links are
 * set together, and the level bean is used by level rows. Any field a row's type doesn't use stays
 * null unless set.
 */
package com.obtetro.coloringbynumber.database;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * An item of the Mickey activity list: header (0), level (2) or footer (3).
 */
public class MickeyIpMultipleItem implements MultiItemEntity {

    private final int itemType;
    public String leftThemeUrl;
    public String rightShopUrl;
    private IpActivityLevelBean levelData;

    public MickeyIpMultipleItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Writes both links in one call, so passing null for either one clears it.
     */
    public void setHeaderUrl(String leftThemeUrl, String rightShopUrl) {
        this.leftThemeUrl = leftThemeUrl;
        this.rightShopUrl = rightShopUrl;
    }

    public IpActivityLevelBean getLevelData() {
        return levelData;
    }

    public void setLevelData(IpActivityLevelBean levelData) {
        this.levelData = levelData;
    }
}
