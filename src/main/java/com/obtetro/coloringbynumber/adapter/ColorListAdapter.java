/*
 * A plain RecyclerView adapter over SvgDocument.SvgPath items that reuses the editor's palette
 * cell layout. Each bind rebuilds the fill circle, selection ring, number, progress and alpha from
 * the item, selectedId and removingId. Taps and long presses pass the path id to the
 * ColorClickListener. removeColor marks a colour, waits REMOVE_MILLIS on the main thread, then
 * hands its index and id to the ColorDragListener and redraws.
 */
package com.obtetro.coloringbynumber.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.svg.SvgDocument;
import com.obtetro.coloringbynumber.view.CircleProgressView;

import java.util.ArrayList;

import listener.ColorClickListener;
import listener.ColorDragListener;

/**
 * The tutorial's palette: a round cell per colour with its number and how much of it is painted;
 * the selected colour is ringed. A finished colour fades out and the tutorial is told to drop it.
 */
public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorHolder> {

    /**
     * The delay between marking a colour for removal and reporting it.
     */
    private static final long REMOVE_MILLIS = 300L;

    /**
     * This adapter never changes the list itself, so any removal has to be done by the listener
     * that receives onAnimationEnd.
     */
    private final ArrayList<SvgDocument.SvgPath> data;
    /**
     * Main-looper handler, so the delayed report and notifyDataSetChanged run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int selectedId = -1;
    /**
     * The id being removed, drawn at 0.3 alpha, or -1 when none. A second removeColor within 300
     * ms replaces it, and both delayed reports still run.
     */
    private int removingId = -1;
    private ColorClickListener onColorClickListener;
    private ColorDragListener onColorDragListener;

    public ColorListAdapter(ArrayList<SvgDocument.SvgPath> data) {
        this.data = data;
    }

    static class ColorHolder extends RecyclerView.ViewHolder {
        final View selectBg;
        final ImageView circle;
        final CircleProgressView progress;
        final TextView number;

        ColorHolder(View itemView) {
            super(itemView);
            selectBg = itemView.findViewById(R.id.color_select_bg);
            circle = itemView.findViewById(R.id.color_circle_iv);
            progress = itemView.findViewById(R.id.color_progress);
            number = itemView.findViewById(R.id.color_number_tv);
        }
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_paint_color, parent, false);
        return new ColorHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
        SvgDocument.SvgPath item = data.get(position);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(item.getColor());
        holder.circle.setImageDrawable(circle);
        // The ring is rebuilt on each bind at 3 dp, for example 3 × 2.625 = 7.875, which rounds to
        // 8 px.
        if (item.getId() == selectedId) {
            GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            ring.setStroke(Math.round(3 * holder.itemView.getResources().getDisplayMetrics().density), Color.parseColor("#FF4A90E2"));
            holder.selectBg.setBackground(ring);
        } else {
            holder.selectBg.setBackground(null);
        }
        holder.number.setText(String.valueOf(item.getId()));
        // An integer percent: 7 of 20 painted gives 35, and a colour with total 0 shows 0 instead
        // of dividing by zero.
        holder.progress.setPaintProgress(item.getTotalCount() > 0 ? item.getPaintedCount() * 100 / item.getTotalCount() : 0);
        holder.itemView.setAlpha(item.getId() == removingId ? 0.3F : 1F);
        // Captured per bind, so a click reports the id of the item this holder currently shows.
        int id = item.getId();
        holder.itemView.setOnClickListener(v -> {
            if (onColorClickListener != null) {
                onColorClickListener.onColorClick(id);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (onColorClickListener != null) {
                onColorClickListener.onColorLongClick(id);
            }
            // Always consumes the long press, even with no listener, so releasing the finger does
            // not also fire a click.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int id) {
        // Does not redraw; the caller must notify the adapter for the ring to move.
        this.selectedId = id;
    }

    public void setOnColorClickListener(ColorClickListener listener) {
        this.onColorClickListener = listener;
    }

    public void setOnColorDragListener(ColorDragListener listener) {
        this.onColorDragListener = listener;
    }

    /**
     * Fades the colour out; then the tutorial is told its index, to drop it from the list.
     */
    public void removeColor(int pathId) {
        // Linear search by path id; an id that is not in the list returns without any callback.
        int index = -1;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == pathId) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        // Set before onAnimationStart, so a rebind caused by the listener draws this colour
        // dimmed.
        removingId = pathId;
        if (onColorDragListener != null) {
            onColorDragListener.onAnimationStart();
        }
        // The index is taken now, so it refers to the list as it stood when the removal began.
        final int removedIndex = index;
        handler.postDelayed(() -> {
            removingId = -1;
            if (onColorDragListener != null) {
                onColorDragListener.onAnimationEnd(removedIndex, pathId);
            }
            // Redraws after the listener has run, so a list it has shortened shows the colour gone
            // and full alpha restored.
            notifyDataSetChanged();
        }, REMOVE_MILLIS);
    }
}
