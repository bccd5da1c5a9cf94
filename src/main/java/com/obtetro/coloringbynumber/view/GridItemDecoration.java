/*
 * Splits spacing horizontally between the columns of a grid, so every column gives up the same
 * total width and every inner gap is one full spacing. Example with spanCount 3 and spacing 30:
 * column 0 gets 0/20, column 1 gets 10/10 and column 2 gets 20/0. Each column totals 20, and each
 * gap, such as 20 + 10, is 30. In header mode, position 0 gets no offsets and later positions are
 * shifted down by one before the column is computed. Top and bottom offsets are never set.
 */
package com.obtetro.coloringbynumber.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    public int spanCount;
    public int spacing;
    public boolean isHeader;

    public GridItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.isHeader = false;
    }

    public GridItemDecoration(int spanCount, int spacing, boolean isHeader) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.isHeader = isHeader;
    }

    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {

        int pos = parent.getChildAdapterPosition(view);

        if (isHeader) {
            if (pos == 0) {
                return;
            } else {
                pos = pos - 1;
            }
        }

        int column = pos % spanCount;

        outRect.left = column * spacing / spanCount;
        // The right inset is the part of spacing left over after the next column's left inset,
        // which keeps adjacent insets adding up to spacing.
        outRect.right = spacing - (column + 1) * spacing / spanCount;
    }
}
