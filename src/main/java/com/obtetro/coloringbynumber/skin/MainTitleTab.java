/*
 * A top tab strip whose custom tab views come in two modes, chosen by defaultLayout. The default
 * mode uses a plain title, a bold title and a bottom line, and tab 0 can optionally use a feature
 * layout. The skin mode uses a title plus a background image taken from the skin. The strip
 * listens to its own selection changes: each change logs an analytics event and then toggles the
 * look of the affected tab for the current mode. setTitles rebuilds the tabs only when the title
 * count equals the tab count, so tabs must be added before titles. applySkin and restore switch
 * modes and rebuild.
 */
package com.obtetro.coloringbynumber.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import com.obtetro.coloringbynumber.skin.plugin.SkinSupport;

public class MainTitleTab extends TabLayout implements SkinSupport, TabLayout.OnTabSelectedListener {

    /**
     * Indexed by tab position. The list passed to setTitles is stored by reference.
     */
    private List<String> titles = new ArrayList<>();
    /**
     * The skin's "tab_bg" drawable, drawn behind the selected tab in skin mode. It stays null
     * until applySkin finds that drawable.
     */
    private Drawable tabBackground;
    /**
     * True from construction and after restore. It decides which view ids updateTabSelection and
     * setTitles work with.
     */
    private boolean defaultLayout;
    private boolean featureMode;

    public MainTitleTab(Context context) {
        this(context, null);
    }

    public MainTitleTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTitleTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.addOnTabSelectedListener(this);

        this.defaultLayout = true;
    }

    /**
     * Every lookup is null-checked because the tab may still hold a layout from the other mode.
     */
    private void updateTabSelection(Tab tab, boolean select) {
        View view = tab.getCustomView();
        if (view != null) {
            if (this.defaultLayout) {
                TextView tv_title = (TextView)view.findViewById(R.id.title);
                TextView title_bold = (TextView)view.findViewById(com.calvofen.by.number.paint.ly.pixel.art.cn.R.id.title_bold);
                ImageView title_bottom_line = (ImageView)view.findViewById(com.calvofen.by.number.paint.ly.pixel.art.cn.R.id.title_bottom_line);

                if (select) {
                    if (tv_title != null) {
                        // INVISIBLE rather than GONE keeps the plain title's layout space while
                        // the bold copy is drawn in its place.
                        tv_title.setVisibility(View.INVISIBLE);
                    }
                    if (title_bold != null) {
                        title_bold.setVisibility(View.VISIBLE);
                    }
                    if (title_bottom_line != null) {
                        title_bottom_line.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tv_title != null) {
                        tv_title.setVisibility(View.VISIBLE);
                    }
                    if (title_bold != null) {
                        title_bold.setVisibility(View.INVISIBLE);
                    }
                    if (title_bottom_line != null) {
                        title_bottom_line.setVisibility(View.GONE);
                    }
                }
            } else {
                TextView tv_title = (TextView)view.findViewById(com.calvofen.by.number.paint.ly.pixel.art.cn.R.id.tab_skin_tv);
                ImageView iv_tab = view.findViewById(com.calvofen.by.number.paint.ly.pixel.art.cn.R.id.tab_skin_iv);

                // If the skin-layout ids are absent, for example because the tab still has a
                // default layout, the tab is left unchanged.
                if (tv_title == null || iv_tab == null) return;

                if (select) {
                    tv_title.setTextColor(Color.WHITE);
                    iv_tab.setImageDrawable(tabBackground);
                } else {
                    tv_title.setTextColor(Color.parseColor("#808080"));
                    iv_tab.setImageDrawable(null);
                }
            }
        }
    }

    private void buildFeatureTabs(boolean showFeatureDot)
    {
        // The flag is remembered so that restore can rebuild with the same choice.
        featureMode = showFeatureDot;

        // Each tab's old custom view is detached and then replaced by a freshly inflated one.
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = this.getTabAt(i);

            // A null tab ends the whole rebuild, leaving the later tabs as they were.
            if (tab == null) return;

            View tabView = tab.getCustomView();
            if (tabView != null) {
                ViewGroup parent = (ViewGroup)tabView.getParent();
                if (parent != null) {
                    parent.removeView(tabView);
                }
            }

            // Only tab 0 can take the feature layout. Every other tab uses the main tab layout.
            if (i == 0) {
                if (showFeatureDot) {
                    tab.setCustomView(com.calvofen.by.number.paint.ly.pixel.art.cn.R.layout.tablayout_feature_tab);
                } else {
                    tab.setCustomView(com.calvofen.by.number.paint.ly.pixel.art.cn.R.layout.tablayout_main_tab);
                }
            } else {
                tab.setCustomView(com.calvofen.by.number.paint.ly.pixel.art.cn.R.layout.tablayout_main_tab);
            }




            View view = tab.getCustomView();
            // This expects title, title_bold and title_bottom_line in both default layouts, and at
            // least as many titles as tabs.
            TextView tv_title = view.findViewById(R.id.title);
            TextView title_bold = view.findViewById(com.calvofen.by.number.paint.ly.pixel.art.cn.R.id.title_bold);
            ImageView title_bottom_line = view.findViewById(com.calvofen.by.number.paint.ly.pixel.art.cn.R.id.title_bottom_line);
            tv_title.setText(titles.get(i));
            title_bold.setText(titles.get(i));
            // Sets the same starting state that updateTabSelection would apply on a selection
            // change.
            if (i == getSelectedTabPosition()) {
                title_bottom_line.setVisibility(View.VISIBLE);
                title_bold.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.INVISIBLE);
            } else {
                title_bottom_line.setVisibility(View.GONE);
                title_bold.setVisibility(View.INVISIBLE);
                tv_title.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds every tab with the skin layout and highlights only the selected one with the given
     * drawable.
     */
    private void applySkinTabs(Drawable drawableBackground) {
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = this.getTabAt(i);

            if (tab == null) return;

            View tabCustomView = tab.getCustomView();

            if (tabCustomView != null) {
                ViewGroup parent = (ViewGroup)tabCustomView.getParent();
                if (parent != null) {
                    parent.removeView(tabCustomView);
                }
            }

            tab.setCustomView(com.calvofen.by.number.paint.ly.pixel.art.cn.R.layout.tablayout_main_top_skin);
            View view = tab.getCustomView();
            TextView tv_title = view.findViewById(com.calvofen.by.number.paint.ly.pixel.art.cn.R.id.tab_skin_tv);
            ImageView iv_tab = view.findViewById(com.calvofen.by.number.paint.ly.pixel.art.cn.R.id.tab_skin_iv);
            // Unlike a null tab, which ends the loop, missing views skip only this tab.
            if (tv_title == null || iv_tab == null) continue;
            tv_title.setText(titles.get(i));
            if (i == getSelectedTabPosition()) {
                iv_tab.setImageDrawable(drawableBackground);
                tv_title.setTextColor(Color.WHITE);
            } else {
                tv_title.setTextColor(Color.parseColor("#808080"));
                iv_tab.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onTabReselected(Tab tab) {

    }

    /**
     * Logs the tab's text as the category value before updating the tab's look.
     */
    @Override
    public void onTabSelected(Tab tab) {

        if (getContext() != null) {
            EventUtils.logEvent(getContext(), "check_subcatagory", "catagory", tab.getText());
        }
        updateTabSelection(tab, true);
    }

    @Override
    public void onTabUnselected(Tab tab) {
        updateTabSelection(tab, false);
    }

    /**
     * For example, with 3 titles and 4 tabs, the titles are stored but no tab is rebuilt. In skin
     * mode showFeatureDot is ignored and featureMode keeps its earlier value.
     */
    public void setTitles(List<String> titles, boolean showFeatureDot)
    {
        this.titles = titles;
        
        if (this.titles.size() == this.getTabCount()) {
            if (this.defaultLayout) {
                this.buildFeatureTabs(showFeatureDot);
            } else {
                this.applySkinTabs(this.tabBackground);
            }
        }

    }

    /**
     * The mode flag changes even when no "tab_bg" drawable is found. The tabs are rebuilt only
     * when one is found.
     */
    @Override
    public void applySkin() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        this.defaultLayout = false;
        Drawable background = SkinHelper.getInstance().getDrawable("tab_bg");
        if (background != null) {
            this.tabBackground = background;
            this.applySkinTabs(background);
        }
    }

    /**
     * Switches back to default mode and rebuilds with the feature choice remembered from the last
     * default build.
     */
    @Override
    public void restore() {
        this.defaultLayout = true;
        this.buildFeatureTabs(this.featureMode);
    }
}
