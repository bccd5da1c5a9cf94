/*
 * Binds each SvgDocument.BlockEntry to a palette cell in convert. Every bind redraws the fill
 * circle, selection ring, number or done mark, progress ring and gift icon from the adapter's
 * state fields. The setters only change that state, so callers must notify the adapter afterwards;
 * setGiftVisible and the skin methods are the exceptions and notify themselves. Removal is driven
 * by rebinding: a bind that finds a removable, finished colour not yet in finishedIds starts the
 * fade, and the callback then informs the editor.
 */
package com.obtetro.coloringbynumber.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;
import com.obtetro.coloringbynumber.skin.plugin.SkinSupport;
import com.obtetro.coloringbynumber.view.CircleProgressView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import callback.ColorAnimCallback;
import svg.SvgDocument;
import touch.PathTouchListener;

/**
 * The editor's palette: one round cell per colour with its number and a ring of how much of it is
 * painted. The selected colour is ringed. A colour that is done and removable fades out and is
 * reported through the ColorAnimCallback (its position and colour id), so the editor can drop it
 * and select the next; a tool gift may sit on one cell.
 */
public class AdapterSelectPaintColor extends BaseQuickAdapter<SvgDocument.BlockEntry, BaseViewHolder> implements SkinSupport {

    /**
     * Which tool a gift on the palette gives: 2 the brush, otherwise the find tool.
     */
    public int hintConfig;

    /**
     * selectedPosition and lastPosition are only stored and read back here; convert draws the ring
     * from selectedId instead.
     */
    private int selectedPosition;
    private int lastPosition;
    /**
     * Starts at -1; convert rings only the entry whose colour id equals this value.
     */
    private int selectedId = -1;
    /**
     * The gift shows only when giftVisible is true and a cell's position equals this value, so -1
     * matches no cell.
     */
    private int giftPosition = -1;
    private boolean giftVisible;
    /**
     * When false the fade lasts 0 ms, but its end action and callbacks still fire right after it
     * starts.
     */
    private boolean animEnabled = true;
    private ColorAnimCallback colorAnimCallback;
    private PathTouchListener listener;
    private Drawable skinSelectDrawable;
    /**
     * Colours whose removal was already reported, so a rebind does not report them again.
     */
    private final Set<Integer> finishedIds = new HashSet<>();

    public AdapterSelectPaintColor(ArrayList<SvgDocument.BlockEntry> data, int hintConfig) {
        super(R.layout.adapter_select_paint_color, data);
        this.hintConfig = hintConfig;
    }

    @Override
    public void convert(BaseViewHolder helper, SvgDocument.BlockEntry item) {
        if (item == null) {
            return;
        }
        // This is the position in the data list without header views, so it lines up with
        // giftPosition and with what the callback reports.
        int position = helper.getAdapterPosition() - getHeaderLayoutCount();
        View itemView = helper.itemView;
        // A recycled view may still carry a finished or half-run fade, so alpha and scale are
        // reset before binding.
        itemView.setAlpha(1F);
        itemView.setScaleX(1F);
        itemView.setScaleY(1F);
        helper.addOnClickListener(R.id.color_item_fl);
        // Consumes the long press only when a listener is set; with none, the view's default
        // long-click handling goes ahead.
        itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongPress(item.getColorId());
            }
            return listener != null;
        });

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // A texture colour has no single fill, so its circle is light grey. The same value also
        // picks the number's text colour below.
        int color = item.getIsTextureColor() ? Color.LTGRAY : item.getColor();
        circle.setColor(color);
        circle.setStroke(1, Color.parseColor("#22000000"));
        ((ImageView) helper.getView(R.id.color_circle_iv)).setImageDrawable(circle);

        boolean selected = item.getColorId() == selectedId;
        View selectBg = helper.getView(R.id.color_select_bg);
        if (selected) {
            // A skin drawable set by applySkin replaces the built-in ring. The built-in ring is 3
            // dp wide, for example 9 px at density 3.
            if (skinSelectDrawable != null) {
                selectBg.setBackground(skinSelectDrawable);
            } else {
                GradientDrawable ring = new GradientDrawable();
                ring.setShape(GradientDrawable.OVAL);
                ring.setStroke(Math.round(3 * mContext.getResources().getDisplayMetrics().density), Color.parseColor("#FF4A90E2"));
                selectBg.setBackground(ring);
            }
        } else {
            selectBg.setBackground(null);
        }

        int total = item.getTotalCount();
        int painted = item.getPaintCount();
        // A colour with no blocks (total 0) never counts as done. Being done hides the number and
        // shows the done mark.
        boolean done = total > 0 && painted >= total;
        TextView number = helper.getView(R.id.color_number_tv);
        number.setText(String.valueOf(item.getColorId()));
        // Uses isLight on the drawn fill, so the number contrasts with the circle behind it.
        number.setTextColor(isLight(color) ? Color.BLACK : Color.WHITE);
        number.setVisibility(done ? View.GONE : View.VISIBLE);
        helper.setGone(R.id.color_done_tv, done);
        ((CircleProgressView) helper.getView(R.id.color_progress)).setPaintProgress(total > 0 ? painted * 100 / total : 0);

        LottieAnimationView star = helper.getView(R.id.star_lottie);
        // At most one cell shows the gift, and its icon follows hintConfig.
        if (giftVisible && position == giftPosition) {
            star.setVisibility(View.VISIBLE);
            star.setImageResource(hintConfig == 2 ? R.drawable.age_gift_brush : R.drawable.age_gift_find);
        } else {
            star.setVisibility(View.GONE);
        }

        // A colour that is no longer done, for example after an undo, drops its id, so finishing
        // it again fades and reports it again.
        if (!done) {
            finishedIds.remove(item.getColorId());
        } else if (item.isRemovable() && finishedIds.add(item.getColorId())) {
            finishColor(itemView, position, item.getColorId());
        }
    }

    private void finishColor(View itemView, int position, int colorId) {
        if (colorAnimCallback != null) {
            colorAnimCallback.onAnimStart();
        }
        // The fade lasts 300 ms, or 0 when animation is off.
        long duration = animEnabled ? 300L : 0L;
        // onAnimEnd comes before onProgress, and onProgress carries the position captured at bind
        // time along with the colour id.
        itemView.animate().alpha(0F).scaleX(0.5F).scaleY(0.5F).setDuration(duration).withEndAction(() -> {
            if (colorAnimCallback != null) {
                colorAnimCallback.onAnimEnd();
                colorAnimCallback.onProgress(position, colorId);
            }
        }).start();
    }

    private static boolean isLight(int color) {
        // A weighted RGB sum in the range 0–255, and above 160 counts as light. For example, white
        // gives 255 and gets black text, while pure red gives about 76 and gets white text.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 160;
    }

    // region selection

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Alias that forwards to setSelectedPosition.
     */
    public void setSelectPosition(int position) {
        setSelectedPosition(position);
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int position) {
        this.lastPosition = position;
    }

    /**
     * Alias that forwards to setLastPosition.
     */
    public void setPrePosition(int position) {
        setLastPosition(position);
    }

    /**
     * Colour id of the selected colour.
     */
    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int id) {
        this.selectedId = id;
    }

    /**
     * getSelectedPathId, setSelectedPathId and setSelectColorId all read or write the same
     * selectedId as getSelectedId and setSelectedId.
     */
    public int getSelectedPathId() {
        return selectedId;
    }

    public void setSelectedPathId(int id) {
        setSelectedId(id);
    }

    public void setSelectColorId(int id) {
        setSelectedId(id);
    }

    // endregion

    // region gift and animation

    public void setGiftPosition(int position) {
        this.giftPosition = position;
    }

    /**
     * Alias of setGiftPosition. It does not redraw, so the gift moves at the next notify.
     */
    public void setGiftIndex(int index) {
        setGiftPosition(index);
    }

    /**
     * Redraws every cell, because the gift can appear or vanish at any position.
     */
    public void setGiftVisible(boolean visible) {
        this.giftVisible = visible;
        notifyDataSetChanged();
    }

    public void setAnimEnabled(boolean enabled) {
        // Read only when a fade starts, so the change affects later finishes and not one already
        // running.
        this.animEnabled = enabled;
    }

    public void setColorAnimCallback(ColorAnimCallback callback) {
        this.colorAnimCallback = callback;
    }

    /**
     * Receives a long press on a colour; null stops it.
     */
    public void setListener(PathTouchListener listener) {
        this.listener = listener;
    }

    // endregion

    // region skin

    @Override
    public void applySkin() {
        // Looked up by the name "color_select" in the active skin. If this yields null, convert
        // falls back to the built-in ring.
        skinSelectDrawable = SkinHelper.getInstance().getDrawable("color_select");
        notifyDataSetChanged();
    }

    @Override
    public void restore() {
        // Dropping the skin drawable and rebinding brings back the built-in ring.
        skinSelectDrawable = null;
        notifyDataSetChanged();
    }

    // endregion
}
