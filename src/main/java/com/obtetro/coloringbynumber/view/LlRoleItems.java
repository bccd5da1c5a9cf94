/*
 * Fills a horizontal row with one square picture per role, looked up in the local template store
 * by the role's name, and dims the roles not yet finished. A tap reports the role's name to the
 * listener. The pictures are clickable only while a listener is set, whichever of the two setters
 * runs first.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.jsonBean.RoleItemsBean;

import java.util.List;

/**
 * A row of a story's roles: each role's picture, faded until the user has finished it.
 */
public class LlRoleItems extends LinearLayout {

    /**
     * A tap on a role, by its picture name.
     */
    public interface OnRoleClickListener {
        void onRoleClick(String picName);
    }

    private OnRoleClickListener onRoleClickListener;

    public LlRoleItems(Context context) {
        this(context, null);
    }

    public LlRoleItems(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    void setOnRoleClickListener(OnRoleClickListener listener) {
        this.onRoleClickListener = listener;
        // Only updates pictures already in the row; setRoleItems applies the same rule to the
        // pictures it adds later.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setClickable(listener != null);
        }
    }

    /**
     * size: side of a role's picture; spacing: gap between two; padding: inside each picture.
     */
    public void setRoleItems(List<RoleItemsBean> roles, int size, int spacing, int padding) {
        // Clears the old row first, so a null list leaves the row empty.
        removeAllViews();
        if (roles == null) {
            return;
        }
        for (int i = 0; i < roles.size(); i++) {
            RoleItemsBean role = roles.get(i);
            ImageView image = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // Only the gaps between pictures get a margin: three roles of size 60 with spacing 10
            // span 60 * 3 + 10 * 2 = 200 pixels.
            if (i > 0) {
                params.leftMargin = spacing;
            }
            image.setLayoutParams(params);
            image.setPadding(padding, padding, padding, padding);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setAlpha(role.isPicFinish ? 1F : 0.4F);
            // A role with no stored template keeps an empty, padded image slot.
            ImgInfo imgInfo = GreenDaoUtils.queryTemplate(role.getName());
            if (imgInfo != null) {
                Glide.with(this).load(imgInfo.getThumbnailUrl()).into(image);
            }
            String name = role.getName();
            image.setOnClickListener(v -> {
                if (onRoleClickListener != null) {
                    onRoleClickListener.onRoleClick(name);
                }
            });
            // Must come after setOnClickListener, which makes the view clickable even when no
            // listener is set.
            image.setClickable(onRoleClickListener != null);
            addView(image);
        }
    }
}
