package banner;

import android.view.View;

import androidx.annotation.NonNull;

import com.obtetro.coloringbynumber.adapter.SocialCommentViewHolder;

/**
 * One page of the share screen's comment carousel: the commenter's avatar and "name: text".
 */
public class CommentViewHolder extends SocialCommentViewHolder {

    public CommentViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
