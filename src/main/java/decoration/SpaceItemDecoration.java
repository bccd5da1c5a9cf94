package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Spacing of the picture cells of a story list: items of type 5 and up are laid in spanCount
 * columns, with the margin on the outer side and half the gap on the inner side; headers and the
 * other rows get none. Columns count from the first picture cell.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int margin;
    private final int spacing;
    private int firstPosition = -1;

    public SpaceItemDecoration(int spanCount, int margin, int spacing) {
        this.spanCount = spanCount;
        this.margin = margin;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || !(parent.getAdapter() instanceof BaseQuickAdapter)) {
            return;
        }
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) parent.getAdapter();
        int index = position - adapter.getHeaderLayoutCount();
        if (index < 0 || index >= adapter.getData().size()) {
            return;
        }
        Object item = adapter.getData().get(index);
        if (!(item instanceof MultiItemEntity) || ((MultiItemEntity) item).getItemType() < 5) {
            return;
        }
        if (firstPosition == -1 || position < firstPosition) {
            firstPosition = position;
        }
        int column = (position - firstPosition) % spanCount;
        int left = column == 0 ? margin : spacing / 2;
        int right = column == spanCount - 1 ? margin : spacing / 2;
        outRect.set(left, 0, right, spacing);
    }
}
