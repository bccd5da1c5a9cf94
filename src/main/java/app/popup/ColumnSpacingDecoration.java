/*
 * Sets asymmetric horizontal insets for items in a two-column RecyclerView. Position 0, position 1
 * when hasHeader is set, and position itemCount - 1 get no offset. itemCount must be kept current
 * through setItemCount for the last check. Odd adjusted positions get largeSpacing on the left and
 * smallSpacing on the right; even ones get the mirror.
 */
package app.popup;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

import app.prefs.AppUtils;

import androidx.annotation.NonNull;

/**
 * RecyclerView的item横向间隔
 */
public class ColumnSpacingDecoration extends RecyclerView.ItemDecoration {

    //==============================================================================================

    private int spanCount = 2;
    private int largeSpacing;
    private int smallSpacing;

    private int itemCount;
    private boolean hasHeader;
    private int leadingOffset;

    //==============================================================================================

    public ColumnSpacingDecoration(int itemCount) {

        this.itemCount = itemCount;

        largeSpacing = (int) AppUtils.getContext().getResources().getDimension(R.dimen.dp_20);
        smallSpacing = (int) AppUtils.getContext().getResources().getDimension(R.dimen.dp_8);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        // 当前item角标
        int position = parent.getChildAdapterPosition(view);

        // 第一个item
        if (position == 0) {

            // 忽略左右padding
            return;
        } else if (position == 1 && hasHeader) {

            // 如果是header
            return;
        } else if (position == itemCount - 1) {

            // 如果是脚
            return;
        }

        if (hasHeader) {

            // With a header, the index is shifted by one to realign parity. Position 2 becomes 3,
            // and 3 % 2 == 1, so it gets largeSpacing left and smallSpacing right. Without a
            // header, position 3 gets the same.
            ++position;
        }

        if (position % spanCount == 1) {

            outRect.left = largeSpacing;
            outRect.right = smallSpacing;
        } else {

            outRect.left = smallSpacing;
            outRect.right = largeSpacing;
        }
    }
}
