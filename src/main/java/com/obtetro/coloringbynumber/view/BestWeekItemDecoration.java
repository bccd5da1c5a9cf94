/*
 * Gives the items of a two-column RecyclerView grid mirrored horizontal insets: odd positions get
 * leftSpacing on the left and rightSpacing on the right, and even positions the reverse. Position
 * 0, the last position (size - 1), and position 1 in vote mode get no offsets. The caller must
 * keep size in step with the adapter through setDataSize and switch vote mode with setVote,
 * because getItemOffsets reads both on every layout pass.
 */
package com.obtetro.coloringbynumber.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.tools.Utils;

import org.jetbrains.annotations.NotNull;

public class BestWeekItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount = 2;
    public int size;
    public int spacing;
    public int leftSpacing;
    public int rightSpacing;
    public boolean isVote;

    /**
     * size is the adapter item count at construction. Both insets are read once here from
     * dimension resources, so they are fixed in pixels for the life of the decoration.
     */
    public BestWeekItemDecoration(int size){
        this.size = size;
        leftSpacing = (int) Utils.getApp().getResources().getDimension(R.dimen.dp_20);
        rightSpacing = (int) Utils.getApp().getResources().getDimension(R.dimen.dp_8);
    }
    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);

        if(position==0) {
            return;
        }
        if(position==1 && isVote) {
            return;
        }
        // If size is stale, a different item loses its offsets and the real last item is laid out
        // with insets.
        if(position == size -1 ){
            return;
        }

        // In vote mode the extra item at position 1 shifts the column parity by one
        if((isVote ? position+1 : position) % spanCount == 1){
            outRect.left = leftSpacing;
            outRect.right = rightSpacing;
        }else {
            outRect.left = rightSpacing;
            outRect.right = leftSpacing;
        }


    }

    public void setDataSize(int sizeData){
        this.size = sizeData;
    }

    public void setVote(boolean bVote){
        this.isVote = bVote;
    }
}
