package decoration;

import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.view.ThemeItemDecoration;

import java.util.List;

/**
 * Spacing of the picture cells of a theme: outer margins on the outer columns and half the gap
 * between them; headers and links get none.
 */
public class ItemSpaceDecoration extends ThemeItemDecoration {

    public ItemSpaceDecoration(int spanCount, int margin, int spacing, List<ThemeMultipleItem> data) {
        super(spanCount, margin, spacing, data);
    }
}
