/*
 * Full-screen entry popup that shows an image loaded with Glide from the URL stored in SPFUtils.
 * If the load fails, a bundled drawable is shown instead. The close icon becomes visible 3000 ms
 * after construction. Tapping the image clears the entry-window-finished flag, opens
 * BestWeekActivity with the location passed in and dismisses the popup. The show event is recorded
 * with the location as a suffix when the window is built, whether or not it is ever shown.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;

public class BestWeekWindow extends PopupWindow {
    public Context context;
    public String location;

    public BestWeekWindow(Context context, String location) {
        this.context = context;
        setOutsideTouchable(false);
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
        // location is assigned after initView, but the image click listener reads the field only
        // when tapped, so it still sees this value.
        this.location = location;
        EventUtils.recordThinkDataEvent(context, "meizhouzuijia_show_" + location);

    }

    private void initView() {

        View view = View.inflate(context, R.layout.popupwindow_best_week, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView ivPic = view.findViewById(R.id.iv_pic);
        ImageView ivClose = view.findViewById(R.id.iv_close);

        // The delayed reveal runs on ivClose's handler, 3000 ms after the window is constructed,
        // not after it is shown.
        ivClose.postDelayed(() -> ivClose.setVisibility(View.VISIBLE), 3000);

        ivClose.setOnClickListener(v -> {
            dismiss();
        });


        ivPic.setOnClickListener(v -> {
            // The flag is written as false before the activity starts, and is then followed by the
            // navigation and dismiss only when context is non-null.
            SPFUtils.setBestWeekEntryWindowFinish(false);
            if (context != null) {
                BestWeekActivity.start(context, location);
                dismiss();
            }
        });

        LogUtils.log("url="+ SPFUtils.getBestWeekEntryWindowImg());
        // DiskCacheStrategy.DATA keeps the original downloaded data on disk, so later windows can
        // decode the same URL without fetching it again.
        Glide.with(view)
                .load(SPFUtils.getBestWeekEntryWindowImg())
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        ivPic.setImageResource(R.drawable.best_week_window_bg);
                        LogUtils.log("onLoadFailed");
                        // Returning true tells Glide the failure is handled, so it does not apply
                        // its own error handling to ivPic, and the fallback drawable set just
                        // above stays.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtils.log("onResourceReady");
                        // Returning false lets Glide put the loaded drawable into ivPic as usual.
                        return false;
                    }
                })
                .into(ivPic);
    }
}
