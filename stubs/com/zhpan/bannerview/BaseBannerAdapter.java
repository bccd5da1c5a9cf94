// Stand-in for zhpan BannerViewPager (JitPack only): makes and binds the banner's pages. The
// pages loop: BannerViewPager shows page p as item p % getListSize().
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {
    /** Pages of a looping banner: the real pages repeat this many times. */
    static final int LOOP_TIMES = 1000;

    private final List<T> list = new ArrayList<>();

    public abstract VH createViewHolder(ViewGroup parent, View itemView, int viewType);

    public abstract void onBind(VH holder, T data, int position, int pageSize);

    public abstract int getLayoutId(int viewType);

    void setData(List<T> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    int getListSize() {
        return list.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        // a page fills the pager
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return createViewHolder(parent, itemView, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int real = position % list.size();
        onBind(holder, list.get(real), real, list.size());
    }

    @Override
    public int getItemCount() {
        return list.size() > 1 ? list.size() * LOOP_TIMES : list.size();
    }
}
