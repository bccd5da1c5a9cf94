/*
 * A four-tab bottom bar in which every tab gets a custom view holding a GIF icon, a title and a
 * red-dot marker. Skin changes arrive through applySkin, which reads the GIFs from the skin's
 * AssetManager, or restore, which reads them from the app's own assets. Both paths go through
 * loadTabIcons. That method decodes eight GIFs into normalIcons and selectedIcons, keyed by tab
 * position 0 to 3. It then calls refreshTabViews, which inflates a fresh custom view for each tab
 * and records its views in the public sparse arrays. Tabs must already be added, because only
 * existing tabs are rebuilt.
 */
package com.obtetro.coloringbynumber.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.android.material.tabs.TabLayout;
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;

import app.prefs.AppPreferences;

import java.lang.reflect.InvocationTargetException;

import login.session.UserSessionPrefs;

import pl.droidsonroids.gif.GifImageView;

import com.obtetro.coloringbynumber.skin.plugin.SkinSupport;
import pl.droidsonroids.gif.GifDrawable;

public class MainBottomTab extends TabLayout implements SkinSupport {

    /**
     * Keyed by tab position 0 to 3. normalIcons holds the *_in GIFs and selectedIcons holds the
     * *_out GIFs.
     */
    public SparseArray<GifDrawable> normalIcons = new SparseArray<>(4);
    public SparseArray<GifDrawable> selectedIcons = new SparseArray<>(4);
    public SparseArray<GifImageView> tabGifViews = new SparseArray<>(4);
    public SparseArray<TextView> tabTitleViews = new SparseArray<>(4);
    /**
     * Key 0 holds tab 1's dot and key 1 holds tab 2's dot. The dots of tabs 0 and 3 are not
     * stored.
     */
    public SparseArray<ImageView> tabRedDotViews = new SparseArray<>(2);


    public MainBottomTab(Context context) {
        this(context, null);
    }

    public MainBottomTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainBottomTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void refreshTabViews() {

        for(int i = 0; i < this.getTabCount(); ++i) {

            Tab tab = this.getTabAt(i);
            if (tab != null) {

                View tabView = tab.getCustomView();
                if (tabView != null) {
                    // Detaches the old custom view from its parent so that only the freshly
                    // inflated layout remains in the tab.
                    ViewGroup parent = (ViewGroup)tabView.getParent();
                    if (parent != null) {
                        parent.removeView(tabView);
                    }
                }

                // Inflates a new tablayout_tab each time, so the views found below belong to this
                // refresh only.
                tab.setCustomView(R.layout.tablayout_tab);
                tabView = tab.getCustomView();

                GifImageView iconView = (GifImageView)tabView.findViewById(R.id.tab_gif_img_enlarge);
                TextView titleView = (TextView)tabView.findViewById(R.id.tab_title);
                tabGifViews.put(i, iconView);
                tabTitleViews.put(i, titleView);

                ImageView dot1 = (ImageView)tabView.findViewById(R.id.tab_red_dot_iv);
                // The selected colour set here for tab 0 is overwritten by the selection check at
                // the end of the loop.
                if (i == 0) {
                    dot1.setVisibility(View.GONE);
                    iconView.setImageDrawable(normalIcons.get(i));
                    titleView.setText(R.string.string_99_54);
                    titleView.setTextColor(getResources().getColor(R.color.main_tab_text_select_color));
                }
                if (i == 1) {
                    if (AppPreferences.getThemeDayRedDot(getContext())) {
                        dot1.setVisibility(View.VISIBLE);
                    } else {
                        dot1.setVisibility(View.GONE);
                    }
                    tabRedDotViews.put(0, dot1);
                    iconView.setImageDrawable(normalIcons.get(i));
                    titleView.setText("故事");
                }
                if (i == 2) {
                    if (AppPreferences.getCalendarDayRedDot(getContext())) {
                        dot1.setVisibility(View.VISIBLE);
                    } else {
                        dot1.setVisibility(View.GONE);
                    }
                    tabRedDotViews.put(1, dot1);
                    iconView.setImageDrawable(normalIcons.get(i));
                    titleView.setText(R.string.string_99_56);
                }
                if (i == 3) {
                    // The dot is hidden only when the user-dot preference is false and a user is
                    // logged in. For example, a logged-out user always sees the dot.
                    if (!AppPreferences.getUserRedDot(getContext()) && UserSessionPrefs.getHaveLogIn())
                        dot1.setVisibility(View.GONE);
                    else
                        dot1.setVisibility(View.VISIBLE);
                    iconView.setImageDrawable(normalIcons.get(i));
                    titleView.setText(R.string.string_99_53);
                }

                // The selected tab swaps its normal GIF for the selected one. Every tab's text
                // colour is decided here, whatever the per-tab branches set earlier.
                if (this.getSelectedTabPosition() == i) {
                    iconView.setImageDrawable(selectedIcons.get(i));
                    titleView.setTextColor(getResources().getColor(R.color.main_tab_text_select_color));
                } else {
                    titleView.setTextColor(getResources().getColor(R.color.main_tab_text_un_select_color));
                }
            }
        }
    }

    /**
     * Each GIF is stopped right after decoding and set to play once at 1.2x speed, so it stays
     * still until other code starts it. The numeric suffixes run opposite to positions: normal4
     * (home) goes to position 0 and normal1 (me) goes to position 3.
     */
    public void loadTabIcons(AssetManager assetManager) {

        try {
            {
                GifDrawable normal4 = new GifDrawable(assetManager, "home_in.gif");
                normal4.stop();
                normal4.setLoopCount(1);
                normal4.setSpeed(1.2f);
                GifDrawable normal3 = new GifDrawable(assetManager, "find_in.gif");
                normal3.stop();
                normal3.setLoopCount(1);
                normal3.setSpeed(1.2f);
                GifDrawable normal2 = new GifDrawable(assetManager, "daily_in.gif");
                normal2.stop();
                normal2.setLoopCount(1);
                normal2.setSpeed(1.2f);
                GifDrawable normal1 = new GifDrawable(assetManager, "me_in.gif");
                normal1.stop();
                normal1.setLoopCount(1);
                normal1.setSpeed(1.2f);

                GifDrawable selected4 = new GifDrawable(assetManager, "home_out.gif");
                selected4.stop();
                selected4.setLoopCount(1);
                selected4.setSpeed(1.2f);
                GifDrawable selected3 = new GifDrawable(assetManager, "find_out.gif");
                selected3.stop();
                selected3.setLoopCount(1);
                selected3.setSpeed(1.2f);
                GifDrawable selected2 = new GifDrawable(assetManager, "daily_out.gif");
                selected2.stop();
                selected2.setLoopCount(1);
                selected2.setSpeed(1.2f);

                GifDrawable selected1 = new GifDrawable(assetManager, "me_out.gif");

                selected1.stop();
                selected1.setLoopCount(1);
                selected1.setSpeed(1.2f);
                // The maps are filled only after all eight decodes succeed. If any decode throws,
                // the catch ends the call with the maps and tab views unchanged.
                normalIcons.put(0, normal4);
                normalIcons.put(1, normal3);

                selectedIcons.put(0, selected4);
                selectedIcons.put(1, selected3);

                selectedIcons.put(2, selected2);
                normalIcons.put(2, normal2);

                selectedIcons.put(3, selected1);
                normalIcons.put(3, normal1);

            }


            // Rebuilds every tab so that it picks up the newly loaded drawables.
            refreshTabViews();
            
        }catch(Exception e) {
        }

        
    }

    /**
     * If the skin helper has no AssetManager, the icons and views stay as they are.
     */
    @Override
    public void applySkin() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        AssetManager assetManager = SkinHelper.getInstance().getAssetManager();
        if (assetManager != null) {
            this.loadTabIcons(assetManager);
        }

    }

    /**
     * Reloads the default GIFs from the app's own assets and rebuilds the tabs.
     */
    @Override
    public void restore() {
        this.loadTabIcons(this.getContext().getAssets());
    }
}
