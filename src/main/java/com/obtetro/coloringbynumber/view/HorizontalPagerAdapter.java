/*
 * Builds one ImageView per page on demand and loads the picture's thumbnail into it with Glide.
 * The view itself is the page key, so destroyItem removes exactly what instantiateItem added.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.database.ImgInfo;

import java.util.List;

/**
 * The featured pictures' pager: each page shows a picture's thumbnail, and a tap reports its index.
 */
public class HorizontalPagerAdapter extends PagerAdapter {

    /**
     * A tap on the page of the picture at this index.
     */
    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    private final Context context;
    /**
     * This is the caller's list, held without copying.
     */
    private final List<ImgInfo> data;
    private OnPageClickListener onClickListener;

    public HorizontalPagerAdapter(Context context, List<ImgInfo> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnClickListener(OnPageClickListener listener) {
        this.onClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager, and ViewPager asks for pages only at positions below
        // this count.
        return data == null ? 0 : data.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context).load(data.get(position).getThumbnailUrl()).into(imageView);
        // The listener is read at tap time, so setting it after the pages exist still works; the
        // position reported is the one the page was built for.
        imageView.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onPageClick(position);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Matches because instantiateItem returns the view as its own key.
        return view == object;
    }
}
