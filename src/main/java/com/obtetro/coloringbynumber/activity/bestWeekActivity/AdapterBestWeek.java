/*
 * Binds a four-type list for the weekly best ranking: header (0), champion (1), normal entries (2)
 * and footer (3). The header, footer and Lottie URLs are read from preferences once, in the
 * constructor. showLikeCount switches normal rows between a vote button and a like count with a
 * medal for rank 2 and 3. For any type, items with imgInfo get child click listeners, and items
 * with a coverUrl load the cover into iv_pic.
 */
package com.obtetro.coloringbynumber.activity.bestWeekActivity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.database.BestWeekMultipleItem;
import com.obtetro.coloringbynumber.view.GradientTextView;

import app.prefs.AppPreferences;

import com.bumptech.glide.Glide;

import java.util.List;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import org.jetbrains.annotations.NotNull;
import config.ServerConfig;

public class AdapterBestWeek extends BaseMultiItemQuickAdapter<BestWeekMultipleItem, BaseViewHolder> {

    /**
     * Defaults to false, so rows show the vote button. The setter does not refresh the list, so
     * the caller must notify the adapter for rows that are already bound to change.
     */
    private boolean showLikeCount;

    private String headerUrl;
    private String bottomPicUrl;
    private String animationUrl;
    public AdapterBestWeek(@Nullable List<BestWeekMultipleItem> data) {
        super(data);
        // These view-type ints are the cases convert switches on.
        addItemType(0, R.layout.item_best_week_header);
        addItemType(1, R.layout.item_best_week_champion);
        addItemType(2, R.layout.item_best_week_normal);
        addItemType(3, R.layout.item_best_week_foot);
        // Read once, so later changes to these preferences are not seen by this adapter instance.
        headerUrl = AppPreferences.getBestWeekBgTopPic();
        bottomPicUrl = AppPreferences.getBestWeekBgBottomPic();
        animationUrl = AppPreferences.getBestWeekBgTopLottie();
    }
    @Override
    public void convert(@NotNull BaseViewHolder helper, BestWeekMultipleItem item){
        int itemViewType = helper.getItemViewType();
        switch (itemViewType) {
            case 0:
                // The placeholder shows until the header image loads. Once it is ready, the Lottie
                // view takes the header's current height and plays the mapped URL animation with
                // repeat count -1, which loops forever. Returning false from either callback lets
                // Glide go on and set the drawable or error into the target.
                Glide.with(mContext)
                        .load(headerUrl)
                        .placeholder(R.drawable.bg_best_week_top)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)  {
                                LottieAnimationView animationView = helper.getView(R.id.best_header_lottie);
                                animationView.getLayoutParams().height = helper.getView(R.id.best_header).getHeight();
                                animationView.setAnimationFromUrl(ServerConfig.map(animationUrl));
                                animationView.setRepeatCount(-1);
                                animationView.playAnimation();
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into((ImageView) helper.getView(R.id.best_header));
                helper.setText(R.id.tv_join_num, String.valueOf(item.userNum));
                break;
            case 1:
                helper.setText(R.id.tv_like_count, String.valueOf(item.likeNum));
                break;
            case 2:
                // BaseViewHolder.setGone takes a visible flag: true shows the view, and false sets
                // it to GONE. Here the like count and like animation are shown and the vote button
                // is hidden.
                if (showLikeCount) {
                    helper.setGone(R.id.tv_like_count, true)
                    .setGone(R.id.lottie_like, true)
                    .setGone(R.id.iv_best_week_vote, false);
                    helper.setText(R.id.tv_like_count, String.valueOf(item.likeNum));

                    // Rows are recycled, so the default branch must hide the medal and gradient
                    // that a rank 2 or 3 row may have left set. Ranks 2 and 3 each get their own
                    // icon and three gradient colours.
                    switch (item.rank){
                        case 2:
                            helper.setVisible(R.id.iv_medal, true);
                            helper.setImageResource(R.id.iv_medal, R.drawable.icon_second_medal);

                            helper.setGone(R.id.gradient_bg, true);
                            GradientTextView gradientBg1 = helper.getView(R.id.gradient_bg);
                            gradientBg1.setColors(Color.parseColor("#FFE8E8E8"), Color.parseColor("#FFB0B0B0"),Color.parseColor("#FFDEDEDE"));
                            break;
                        case 3:
                            helper.setVisible(R.id.iv_medal, true);
                            helper.setImageResource(R.id.iv_medal, R.drawable.icon_third_medal);

                            helper.setGone(R.id.gradient_bg, true);
                            GradientTextView gradientBg2 = helper.getView(R.id.gradient_bg);
                            gradientBg2.setColors(Color.parseColor("#FFFFC48B"), Color.parseColor("#FFD86027"),Color.parseColor("#FFFFAC4F"));
                            break;
                        default:
                            // setVisible false makes the medal INVISIBLE, so it keeps its space.
                            // The gradient is set to GONE.
                            helper.setVisible(R.id.iv_medal, false);
                            helper.setGone(R.id.gradient_bg, false);
                            break;
                    }
                } else {
                    // Vote mode shows only the vote button and hides the count, like animation,
                    // medal and gradient.
                    helper.setGone(R.id.iv_best_week_vote, true)
                            .setGone(R.id.tv_like_count, false)
                            .setGone(R.id.lottie_like, false)
                            .setGone(R.id.iv_medal, false)
                            .setGone(R.id.gradient_bg, false);
                }
                break;
            case 3:
                Glide.with(mContext).load(bottomPicUrl).into((ImageView)helper.getView(R.id.best_week_bottom_pic));
                break;
        }
        // Clicks on these child views are delivered to the adapter's child-click listener only for
        // items that carry imgInfo.
        if (item.imgInfo != null) {
            helper.addOnClickListener(R.id.iv_best_week_vote)
                    .addOnClickListener(R.id.iv_pic)
                    .addOnClickListener(R.id.lottie_like);
        }
        // Runs for every view type, so a header or footer item with a coverUrl also loads into
        // iv_pic.
        if (mContext != null && item.coverUrl != null) {
            Glide.with(mContext)
                    .load(item.coverUrl)
                    .into((ImageView) helper.getView(R.id.iv_pic));
        }
    }

    public void setShowLikeCount(boolean showLikeCount) {
        this.showLikeCount = showLikeCount;
    }
}
