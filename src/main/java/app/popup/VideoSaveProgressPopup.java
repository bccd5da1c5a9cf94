/*
 * Covers the screen with a circular progress view while a video is saved. Callers push values
 * through setProgress.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.view.VideoCircleProgressView;

/**
 * 视频保存进度弹窗
 */
public class VideoSaveProgressPopup extends PopupWindow {

    //==============================================================================================

    private Context context;

    private VideoCircleProgressView progressView;

    //==============================================================================================

    public VideoSaveProgressPopup(Context context) {

        this.context = context;

        // With clipping disabled, the popup window may extend past the normal screen bounds, e.g.
        // over the status bar.
        setClippingEnabled(false);

        setAnimationStyle(R.style.anim_popupWindow);

        setupView();
    }

    private void setupView() {

        View contentView = View.inflate(context, R.layout.pop_share_save, null);

        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 拦截点击，防止穿透
        contentView.findViewById(R.id.fl_root).setOnClickListener(v -> {

        });

        progressView = contentView.findViewById(R.id.save_video_progress);
    }

    //==============================================================================================

    public void setProgress(int progress) {

        // findViewById returns null when the layout has no such id. The check makes setProgress do
        // nothing then instead of throwing.
        if (progressView != null) {

            progressView.setPaintProgress(progress);
        }
    }
}
