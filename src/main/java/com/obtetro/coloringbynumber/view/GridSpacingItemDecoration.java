package com.obtetro.coloringbynumber.view;

/**
 * The works grids' name for GridItemDecoration: spacing between the columns of a grid; the flag
 * tells whether position 0 is a header without spacing.
 */
public class GridSpacingItemDecoration extends GridItemDecoration {

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean isHeader) {
        super(spanCount, spacing, isHeader);
    }
}
