/*
 * Holds one row of the best-of-the-week list for a multi-type adapter, which reads getItemType to
 * pick the row's layout. The item type comes from a constructor or from setItemType; weekId and
 * userNum are set afterwards through their setters.
 */
package com.obtetro.coloringbynumber.database;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * An item of the best-of-the-week list: header (0) with the number of voters, the winner (1), a
 * candidate (2) or the footer (3).
 */
public class BestWeekMultipleItem implements MultiItemEntity {

    private int itemType;
    public ImgInfo imgInfo;
    public int likeNum;
    public String coverUrl;
    public int rank;
    public String weekId;
    public int userNum;

    public BestWeekMultipleItem(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Leaves itemType and rank at 0 until setItemType is called.
     */
    public BestWeekMultipleItem(ImgInfo imgInfo, int likeNum, String coverUrl) {
        this.imgInfo = imgInfo;
        this.likeNum = likeNum;
        this.coverUrl = coverUrl;
    }

    public BestWeekMultipleItem(int itemType, ImgInfo imgInfo, int likeNum, String coverUrl, int rank) {
        // Chains to the three-argument constructor, then sets the type and the rank on top.
        this(imgInfo, likeNum, coverUrl);
        this.itemType = itemType;
        this.rank = rank;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setWeekId(String weekId) {
        this.weekId = weekId;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }
}
