package app.popup;

import com.obtetro.coloringbynumber.view.GridItemDecoration;

/**
 * Equal gaps between the columns of a grid, none on the outer edges.
 */
public class SimpleGridSpacingDecoration extends GridItemDecoration {

    public SimpleGridSpacingDecoration(int spanCount, int spacing) {
        super(spanCount, spacing);
    }
}
