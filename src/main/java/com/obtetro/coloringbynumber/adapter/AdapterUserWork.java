/*
 * Binds the user's saved works into a grid of square cards sized to TemplateLayout.templateWidth.
 * Finished works load a recorded remote finished picture, or else the local finished image, with
 * the catalogue thumbnail shown while it loads. Unfinished works load the local paint folder when
 * it exists, or else the thumbnail, and show a progress mark when progress is above zero. Every
 * load is keyed by the work's signature so that an updated work bypasses Glide's cache, and
 * recycled rows have their pending load cleared.
 */
package com.obtetro.coloringbynumber.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;

import app.prefs.AppUtils;

import com.bumptech.glide.Glide;
import app.startup.TemplateLayout;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.signature.ObjectKey;

public class AdapterUserWork extends BaseQuickAdapter<UserWork, BaseViewHolder> {

    /**
     * Read once at construction; it selects the folder naming scheme passed to getWorkFilePrefix
     * for unfinished works.
     */
    private boolean isLegacyPath = AppUtils.useLegacyPath();

    /**
     * 圆角的度数
     */
    private final int cornerRadius = AppUtils.dp2px(PaintByNumberApplication.getInstance(), 12);

    public AdapterUserWork(ArrayList<UserWork> datas) {
        super(R.layout.adapter_user_work, datas);

    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, UserWork item) {
        if (item == null) {
            return;
        }
        // Cells are forced square at the template width, whatever size the layout declares.
        helper.getView(R.id.user_work_ll).getLayoutParams().height = helper.getView(R.id.user_work_ll).getLayoutParams().width = TemplateLayout.templateWidth;

        // Finished works (isFinished 1) show the finish mark and drop the progress mark; otherwise
        // the progress mark appears only when progress is above zero.
        if (item.getIsFinished() == 1) {
            helper.setVisible(R.id.uw_finish_mark_iv, true).setGone(R.id.paint_progress_iv, false);
        } else {
            helper.setGone(R.id.uw_finish_mark_iv, false);

            //上色进度
            if (item.getPaintProgress() > 0) {
                helper.setVisible(R.id.paint_progress_iv, true);
                ((ImgInfoProgressView) helper.getView(R.id.paint_progress_iv)).setPaintProgress(item.getPaintProgress());
            } else {
                helper.setGone(R.id.paint_progress_iv, false);
            }
        }

        if (item.getIsFinished() == 1) {
            if (!TextUtils.isEmpty(item.getFinishPicUrl())) {
                // The thumbnail request fills the view until the full finished picture arrives,
                // and override caps the decoded size at the template dimensions.
                Glide.with(mContext)
                        .load(item.getFinishPicUrl())
                        .thumbnail(Glide.with(mContext).load(item.thumbnailUrl))
                        .override(TemplateLayout.templateWidth, TemplateLayout.templateHeight)
                        .signature(new ObjectKey(item.getSignature()))
                        .transform(new RoundedCorners(cornerRadius))
                        .into((ImageView) helper.getView(R.id.user_work_iv));
            } else {
                Glide.with(mContext)
                        .load(AppUtils.getFinishedImagePath(item.getSvgFileName()))
                        .thumbnail(Glide.with(mContext).load(item.thumbnailUrl))
                        .override(TemplateLayout.templateWidth, TemplateLayout.templateHeight)
                        .signature(new ObjectKey(item.getSignature()))
                        .transform(new RoundedCorners(cornerRadius))
                        .into((ImageView) helper.getView(R.id.user_work_iv));
            }
        } else {
            // Unfinished works look for a paint folder named by getWorkFilePrefix plus "paint"
            // under the app files dir; its presence means painting has started locally.
            String pathPrefix = mContext.getFilesDir().getAbsolutePath();
            String path = AppUtils.getWorkFilePrefix(isLegacyPath, item.getSvgFileName(), item.getImgInfoId());
            File paintFolder = new File(pathPrefix + "/" + path + "paint");
            if (paintFolder.exists()) {
                Glide.with(mContext)
                        .load(paintFolder)
                        .override(TemplateLayout.templateWidth, TemplateLayout.templateHeight)
                        .signature(new ObjectKey(item.getSignature()))
                        .transform(new RoundedCorners(cornerRadius))
                        .into((ImageView) helper.getView(R.id.user_work_iv));
            } else {
                Glide.with(mContext)
                        .load(item.thumbnailUrl)
                        .override(TemplateLayout.templateWidth, TemplateLayout.templateHeight)
                        .signature(new ObjectKey(item.getSignature()))
                        .transform(new RoundedCorners(cornerRadius))
                        .into((ImageView) helper.getView(R.id.user_work_iv));
            }
        }

    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the view's load so that a late result cannot land in the reused view and its
        // bitmap can be released.
        try {
            Glide.with(mContext).clear((ImageView) holder.getView(R.id.user_work_iv));
        }catch (Exception ex){
            // clearing a recycled view's request may fail; ignored
        }
    }
}
