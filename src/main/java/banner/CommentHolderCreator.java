package banner;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.jsonBean.CommentBean;
import com.zhpan.bannerview.BaseBannerAdapter;

/**
 * Makes and binds the pages of the share screen's comment carousel.
 */
public class CommentHolderCreator extends BaseBannerAdapter<CommentBean, CommentViewHolder> {

    @Override
    public CommentViewHolder createViewHolder(@NonNull ViewGroup parent, View itemView, int viewType) {
        return new CommentViewHolder(itemView);
    }

    @Override
    public void onBind(CommentViewHolder holder, CommentBean data, int position, int pageSize) {
        holder.bindData(data, position, pageSize);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.banner_comment;
    }
}
