/*
 * Binds a calendar of daily pictures as a list with several view types: type 1 is a header card, 2
 * a month title, 3 a picture cell and 4 a footer with nothing to bind. Header and picture cells
 * follow the same steps. They make the cell square at the template width, show the day of the
 * month from the active time, set the finish mark and the paint-progress view, and then pick an
 * image source. That source is a saved local paint file if one exists, otherwise the
 * finished-picture URL for finished items or else the thumbnail URL. loadImage fetches it through
 * Glide and shows a placeholder until it arrives.
 */
package com.obtetro.coloringbynumber.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;

import app.calendar.CalendarItem;
import app.prefs.AppUtils;
import app.prefs.UrlUtils;
import com.bumptech.glide.Glide;
import app.startup.TemplateLayout;

import java.io.File;
import java.util.List;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.signature.ObjectKey;

public class AdapterMultipleCalendar extends BaseMultiItemQuickAdapter<CalendarItem, BaseViewHolder> {

    /**
     * 12dp in pixels, used as the corner radius of every loaded image.
     */
    private final int itemSpacing;

    public AdapterMultipleCalendar(List<CalendarItem> data) {
        super(data);
        // These type numbers must match the holder.getItemViewType() values that convert handles.
        addItemType(1, R.layout.item_calendar_header);
        addItemType(2, R.layout.item_calendar_section);
        addItemType(3, R.layout.item_calendar_img);
        addItemType(4, R.layout.item_calendar_footer);
        itemSpacing = AppUtils.dp2px(PaintByNumberApplication.getInstance(), 12.0f);
    }

    @Override
    public void convert(BaseViewHolder holder, CalendarItem item) {
        switch (holder.getItemViewType()) {
            case 1:
                convertHeaderItem(holder, item.imgInfo);
                break;
            case 2:
                // Only section rows check the item and its picture for null; header and picture
                // rows use imgInfo directly, so those rows need a non-null picture.
                if (item != null && item.imgInfo != null) {
                    convertSectionItem(holder, item.imgInfo);
                }
                break;
            case 3:
                convertImageItem(holder, item.imgInfo);
                break;
            case 4:
                break;
            default:
        }
    }

    private void convertHeaderItem(BaseViewHolder helper, ImgInfo imgInfo) {
        // Registers the whole header card for item child clicks.
        helper.addOnClickListener(R.id.template_header_detail_rl);
        // The chained assignment sets both height and width to the template width, which makes the
        // card square.
        helper.getView(R.id.template_header_detail_rl).getLayoutParams().height =
                helper.getView(R.id.template_header_detail_rl).getLayoutParams().width = TemplateLayout.templateWidth;
        // Takes the date part before the first space and its third dash-separated field; a date
        // part with fewer than two dashes throws an index exception.
        String day = imgInfo.getActiveTime().split(" ")[0].split("-")[2];
        // Drops a leading zero, so "07" becomes "7" and "10" stays as it is; only the second
        // character is kept, so a two-digit day is expected.
        if (day.length() > 1 && day.startsWith("0")) {
            day = day.substring(1, 2);
        }
        TextView dateTv = helper.getView(R.id.today_date_tv);
        dateTv.setText(day);
        // State 2 is treated as finished, and below it selects the finished-picture URL when there
        // is no local paint file.
        if (imgInfo.getIsPainted() == 2) {
            helper.setGone(R.id.thumbnail_finish_mark_iv, false);
            helper.setGone(R.id.paint_progress_iv, false);
        } else {
            helper.setGone(R.id.thumbnail_finish_mark_iv, false);
            if (imgInfo.getPaintProgress() > 0) {
                helper.setGone(R.id.paint_progress_iv, false);
                ImgInfoProgressView progressView = helper.getView(R.id.paint_progress_iv);
                // The progress value reaches the view only when it is above zero.
                progressView.setPaintProgress(imgInfo.getPaintProgress());
            } else {
                helper.setGone(R.id.paint_progress_iv, false);
            }
        }
        helper.setGone(R.id.share_logo_iv, false);
        // Local paint files sit in the app's files directory, named by the paint file name plus a
        // "paint" suffix.
        String filePath = mContext.getFilesDir().getAbsolutePath() + "/" + AppUtils.getPaintFileName(imgInfo) + "paint";
        File file = new File(filePath);
        if (file.exists()) {
            loadImage(imgInfo, file.getAbsolutePath(),
                    helper.getView(R.id.item_thumbnail_iv), helper.getView(R.id.place_holder_iv),
                    true);
        } else {
            if (imgInfo.getIsPainted() == 2) {
                // The header builds the finished URL from the picture name through AppUtils, while
                // picture cells use the URL stored on the item.
                String finishUrl = AppUtils.getFinishPicUrl(imgInfo.getName());
                loadImage(imgInfo, finishUrl,
                        helper.getView(R.id.item_thumbnail_iv), helper.getView(R.id.place_holder_iv),
                        false);
            } else {
                loadImage(imgInfo, imgInfo.getThumbnailUrl(),
                        helper.getView(R.id.item_thumbnail_iv), helper.getView(R.id.place_holder_iv),
                        false);
            }
        }
    }

    private void convertSectionItem(BaseViewHolder helper, ImgInfo imgInfo) {
        // Rows without a month are left as they are; parseInt throws on a month that is not
        // numeric.
        if (imgInfo.getMonth() != null) {
            helper.setGone(R.id.calendar_section, true);
            helper.setText(R.id.calendar_section, getMonthName(Integer.parseInt(imgInfo.getMonth())));
        }
    }

    private void convertImageItem(BaseViewHolder helper, ImgInfo imgInfo) {
        helper.getView(R.id.template_detail_rl).getLayoutParams().height =
                helper.getView(R.id.template_detail_rl).getLayoutParams().width = TemplateLayout.templateWidth;

        String day = imgInfo.getActiveTime().split(" ")[0].split("-")[2];
        if (day.length() > 1 && day.startsWith("0")) {
            day = day.substring(1, 2);
        }
        TextView dateTv = helper.getView(R.id.date_tv);
        dateTv.setText(day);
        if (imgInfo.getIsPainted() == 2) {
            // In this adapter library, the flag passed to setGone means visible, so here the
            // finish mark shows for finished pictures and the progress view only for positive
            // progress.
            helper.setGone(R.id.thumbnail_finish_mark_iv, true);
            helper.setGone(R.id.paint_progress_iv, false);
        } else {
            helper.setGone(R.id.thumbnail_finish_mark_iv, false);
            if (imgInfo.getPaintProgress() > 0) {
                helper.setGone(R.id.paint_progress_iv, true);
                ImgInfoProgressView progressView = helper.getView(R.id.paint_progress_iv);
                progressView.setPaintProgress(imgInfo.getPaintProgress());
            } else {
                helper.setGone(R.id.paint_progress_iv, false);
            }
        }
        helper.setGone(R.id.share_logo_iv, false);

        if (imgInfo.getIsNew() == 1) {
            helper.setGone(R.id.id_is_new, false);
        } else {
            helper.setGone(R.id.id_is_new, false);
        }

        String filePath = mContext.getFilesDir().getAbsolutePath() + "/" + AppUtils.getPaintFileName(imgInfo) + "paint";
        File file = new File(filePath);
        if (file.exists()) {
            loadImage(imgInfo, file.getAbsolutePath(),
                    helper.getView(R.id.item_thumbnail_iv), helper.getView(R.id.place_holder_iv),
                    true);
        } else {
            if (imgInfo.getIsPainted() == 2) {
                loadImage(imgInfo, imgInfo.getFinishPicUrl(),
                        helper.getView(R.id.item_thumbnail_iv), helper.getView(R.id.place_holder_iv),
                        false);
            } else {
                // With an empty thumbnail URL, no request is made, the image is cleared and the
                // placeholder is shown.
                if (!TextUtils.isEmpty(imgInfo.getThumbnailUrl())) {
                    loadImage(imgInfo, imgInfo.getThumbnailUrl(),
                            helper.getView(R.id.item_thumbnail_iv), helper.getView(R.id.place_holder_iv),
                            false);
                } else {
                    // Clearing cancels any request still pending on a recycled view, so an earlier
                    // picture cannot arrive in this cell.
                    Glide.with(mContext).clear((View) helper.getView(R.id.item_thumbnail_iv));
                    helper.getView(R.id.place_holder_iv).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Local paths are loaded as given, and remote paths are expanded by UrlUtils.getFullUrl. The
     * placeholder is shown first and hidden only when a resource arrives, so it stays visible if
     * loading fails. Both listener methods return false, which lets Glide still apply the result
     * or the error to the view itself.
     */
    private void loadImage(ImgInfo imgInfo, String url, ImageView imgView, ImageView placeHolderIv, boolean isLocal) {
        placeHolderIv.setVisibility(View.VISIBLE);
        // The override limits decoding to the template size, and the picture's signature is part
        // of the cache key, so a changed signature loads the picture again instead of reusing the
        // cached copy.
        Glide.with(mContext).load(isLocal ? url : UrlUtils.getFullUrl(url)).override(TemplateLayout.templateWidth, TemplateLayout.templateHeight).signature(new ObjectKey(imgInfo.getSignature())).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object o,
                             Target<Drawable> target, DataSource dataSource, boolean b) {
                placeHolderIv.setVisibility(View.GONE);
                return false;
            }
        }).transform(new RoundedCorners(itemSpacing)).into(imgView);
    }

    /**
     * Maps 1 to 12 to localized month names; any other number returns an empty string.
     */
    public String getMonthName(int monthNum) {
        switch (monthNum) {
            case 1:
                return mContext.getString(R.string.string_january);
            case 2:
                return mContext.getString(R.string.string_february);
            case 3:
                return mContext.getString(R.string.string_marcy);
            case 4:
                return mContext.getString(R.string.string_april);
            case 5:
                return mContext.getString(R.string.string_may);
            case 6:
                return mContext.getString(R.string.string_june);
            case 7:
                return mContext.getString(R.string.string_july);
            case 8:
                return mContext.getString(R.string.string_august);
            case 9:
                return mContext.getString(R.string.string_september);
            case 10:
                return mContext.getString(R.string.string_october);
            case 11:
                return mContext.getString(R.string.string_november);
            case 12:
                return mContext.getString(R.string.string_december);
            default:
                return "";
        }
    }
}
