package app.calendar;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.obtetro.coloringbynumber.database.ImgInfo;

/**
 * One row of the daily list: 1 today's picture, 2 a month title, 3 a picture of that month,
 * 4 the footer. Titles and the footer carry a picture of their month too.
 */
public class CalendarItem implements MultiItemEntity {

    public ImgInfo imgInfo;
    private final int itemType;

    public CalendarItem(int itemType, ImgInfo imgInfo) {
        this.itemType = itemType;
        this.imgInfo = imgInfo;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
