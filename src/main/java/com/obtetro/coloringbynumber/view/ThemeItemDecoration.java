/*
 * Adds grid spacing to RecyclerView items whose type is 5 or higher and leaves lower types without
 * offsets. The first such item laid out becomes the column origin. An item's column is its
 * distance from that origin modulo spanCount: the first column gets the outer margin on its left,
 * every other column gets it on its right.
 */
package com.obtetro.coloringbynumber.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetro.coloringbynumber.database.ThemeMultipleItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ThemeItemDecoration extends RecyclerView.ItemDecoration {

    public int margin;
    public int spacing;
    public int spanCount;
    public List<ThemeMultipleItem> data;
    /**
     * -1 means unset; it is fixed on the first qualifying call and never reset, not even by
     * setData.
     */
    public int firstPosition = -1;

    public ThemeItemDecoration(int spanCount, int margin, int spacing, List<ThemeMultipleItem> data) {
        this.margin = margin;
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.data = data;
    }

    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        int adapterPosition = parent.getChildAdapterPosition(view);
        if (adapterPosition == RecyclerView.NO_POSITION) return;
        if (data.get(adapterPosition).getItemType() < 5) return;
        if (firstPosition == -1) {
            firstPosition = adapterPosition;
        }
        // E.g. firstPosition 3, spanCount 2: position 5 gives (5-3)%2 = 0, so it gets margin on
        // the left and half the spacing on the right.
        if ((adapterPosition - firstPosition) % spanCount == 0) {
            outRect.set(margin, 0, spacing / 2, spacing);
        } else {
            outRect.set(spacing / 2, 0, margin, spacing);
        }
    }

    public void setData(List<ThemeMultipleItem> data) {
        this.data = data;
    }
}
