package com.obtetro.coloringbynumber.database;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * An item of the lipstick topic list: left (1), right (2) or a last item alone on a pad row (3).
 */
public class LipstickMultipleItem implements MultiItemEntity {

    private final int itemType;
    public ImgInfo imgInfo;

    public LipstickMultipleItem(int itemType, ImgInfo imgInfo) {
        this.itemType = itemType;
        this.imgInfo = imgInfo;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
