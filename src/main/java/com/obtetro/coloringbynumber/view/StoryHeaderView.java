/*
 * Builds its three children in code and fills them from a ThemeBean: the header part gives the
 * cover and text, and the extra part gives the roles. showRoles rebuilds the role row from the
 * stored theme whenever the theme, the click listener or a role's finished state changes. The
 * theme bean is therefore the only record of finished roles here.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.jsonBean.RoleItemsBean;

/**
 * The header of a story: its picture, its text and the row of its roles. A tap on a role asks the
 * story screen to open that role's picture; refreshArea marks a role as finished.
 */
public class StoryHeaderView extends LinearLayout {

    /**
     * A tap on a role, by its picture name.
     */
    public interface OnAreaClickListener {
        void onAreaClick(String picName);
    }

    private final ImageView coverView;
    private final TextView detailView;
    private final LlRoleItems roleItems;
    private ThemeBean themeBean;

    public StoryHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // dp rounds to whole pixels: 12 dp at density 2.75 is 33 px.
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);

        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setAdjustViewBounds(true);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        detailView = new TextView(context);
        detailView.setTextColor(Color.parseColor("#FF333333"));
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(8);
        addView(detailView, textParams);

        roleItems = new LlRoleItems(context);
        LayoutParams roleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        roleParams.topMargin = dp(8);
        addView(roleItems, roleParams);
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setThemeBean(ThemeBean themeBean) {
        this.themeBean = themeBean;
        if (themeBean == null) {
            return;
        }
        // Without a header, the cover and text keep whatever an earlier theme set.
        if (themeBean.header != null) {
            Glide.with(this).load(themeBean.header.thumbnail).into(coverView);
            // The detail text is preferred, with the info text used when it is empty; when both
            // are empty the text view is hidden.
            String text = !TextUtils.isEmpty(themeBean.header.detail) ? themeBean.header.detail : themeBean.header.info;
            detailView.setText(text);
            detailView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
        showRoles();
    }

    private void showRoles() {
        // A missing theme or extra part empties the row.
        if (themeBean == null || themeBean.extra == null) {
            roleItems.removeAllViews();
            return;
        }
        // The sizes of 48, 8 and 2 dp are converted to pixels before being passed.
        roleItems.setRoleItems(themeBean.extra.roleItems, dp(48), dp(8), dp(2));
    }

    public void setOnAreaClick(OnAreaClickListener listener) {
        // A null listener clears the role click handler; otherwise the method reference adapts one
        // listener type to the other, and the row is then rebuilt from the current theme.
        roleItems.setOnRoleClickListener(listener == null ? null : listener::onAreaClick);
        showRoles();
    }

    /**
     * The role with this picture name is finished.
     */
    public void refreshArea(String picName) {
        if (themeBean == null || themeBean.extra == null || themeBean.extra.roleItems == null) {
            return;
        }
        for (RoleItemsBean role : themeBean.extra.roleItems) {
            // Matching ignores case and marks every role with this name; a null name matches
            // nothing.
            if (role.getName() != null && role.getName().equalsIgnoreCase(picName)) {
                role.setIsPicFinish(true);
            }
        }
        showRoles();
    }
}
