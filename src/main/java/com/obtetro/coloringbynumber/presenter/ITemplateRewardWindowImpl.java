/*
 * Builds and shows a full-screen reward popup in one of two layouts. On the first show,
 * checkRewardType picks layout A or B, randomly the first time and then from the value saved
 * through SPFUtils. The window is then built, and its close, watch-reward and remove-ad views are
 * wired to the caller's click listener. The remove-ad text is filled from the first no-ad or
 * first-purchase product in PayUtils' cached list. The window and that product are created once
 * per instance and reused on later shows. loadImgIntoImageView has an effect only after a show has
 * built the window, since it targets the thumbnail view found then.
 */
package com.obtetro.coloringbynumber.presenter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.signature.ObjectKey;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.pay.PayUtils;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.GlideUrlUtil;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every clickable view in both layouts is given the same listener Z, and T supplies both layout
 * inflation and the saved window type.
 */
public class ITemplateRewardWindowImpl<T extends Context, Z extends View.OnClickListener> {
    public T mContext;
    public Z mOnClickListener;

    public PopupWindow mTemplateRewardPopupWindow;//完成任务奖励内容popupWindow

    /**
     * Stays null until a window is built, which makes thumbnail loading before the first show do
     * nothing.
     */
    public ImageView mTemplateThumbnailIv;

    /**
     * Remains null if no listed product matches. In that case the remove-ad view keeps the text
     * from its layout.
     */
    public PurchaseBean mNoAdPurchaseBean;
    public List<PurchaseBean> mPurchaseBeanList;

    public ITemplateRewardWindowImpl(T context, Z onClickListener) {
        mContext = context;
        mOnClickListener = onClickListener;
    }

    /**
     * A stored -1 means no layout has been chosen yet. A random number of 50 or more selects A
     * (1), anything lower selects B (2), and the choice is saved so later windows reuse it. A null
     * context falls back to 1.
     */
    private int checkRewardType() {
        if (mContext != null) {
            int type = SPFUtils.getTemplateRewardWindowType(mContext);
            if (type == -1) {
                int number = Utils.getRandomCount(100);
                if (number >= 50) {
                    type = 1;
                } else {
                    type = 2;
                }
                SPFUtils.setTemplateRewardWindowType(mContext, type);
            }
            return type;
        }
        return 1;
    }

    private void initRemoveAdContent(TextView tvRemoveAd) {
        // Runs once per instance: after the first pass the list is non-null, so the search is not
        // repeated even if nothing matched. The list is a new ArrayList of the cached beans.
        if (mPurchaseBeanList == null) {
            mPurchaseBeanList = new ArrayList<>(PayUtils.getPurchaseList(mContext));
            // Each element is checked against all seven names before moving on, so the first
            // matching element in list order wins, not the first name in this chain.
            for (int i = 0; i < mPurchaseBeanList.size(); i++) {
                if (PayUtils.TEST_NO_AD.equalsIgnoreCase(mPurchaseBeanList.get(i).getPurchaseItemName())) {
                    mNoAdPurchaseBean = mPurchaseBeanList.get(i);
                    break;
                } else {
                    if (PayUtils.NO_AD.equalsIgnoreCase(mPurchaseBeanList.get(i).getPurchaseItemName())) {
                        mNoAdPurchaseBean = mPurchaseBeanList.get(i);
                        break;
                    } else {
                        if (PayUtils.A_NO_AD.equalsIgnoreCase(mPurchaseBeanList.get(i).getPurchaseItemName())) {
                            mNoAdPurchaseBean = mPurchaseBeanList.get(i);
                            break;
                        } else {
                            if (PayUtils.FIRST_PURCHASE.equalsIgnoreCase(mPurchaseBeanList.get(i).getPurchaseItemName())) {
                                mNoAdPurchaseBean = mPurchaseBeanList.get(i);
                                break;
                            }else if (PayUtils.FIRST_PURCHASE_430.equalsIgnoreCase(mPurchaseBeanList.get(i).getPurchaseItemName())) {
                                mNoAdPurchaseBean = mPurchaseBeanList.get(i);
                                break;
                            } else {
                                if (PayUtils.TEST_FIRST_PURCHASE.equalsIgnoreCase(mPurchaseBeanList.get(i).getPurchaseItemName())) {
                                    mNoAdPurchaseBean = mPurchaseBeanList.get(i);
                                    break;
                                } else {
                                    if (PayUtils.A_FIRST_PURCHASE.equalsIgnoreCase(mPurchaseBeanList.get(i).getPurchaseItemName())) {
                                        mNoAdPurchaseBean = mPurchaseBeanList.get(i);
                                        break;
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        if (mNoAdPurchaseBean != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The total price is drawn struck through as the former price, cast to int so the
            // decimals are dropped. For example, 48.9 shows as "¥48".
            SpannableString priceSpannableString = new SpannableString("¥" + (int) (mNoAdPurchaseBean.getPurchaseTotalPrice()));
            priceSpannableString.setSpan(new StrikethroughSpan(), 0, priceSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//删除线
            priceSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#B6296E")), 0, priceSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The real price follows as the current price in white, also truncated, with the
            // string_13 text appended.
            SpannableString walletSpannableString = new SpannableString("¥" + (int) (mNoAdPurchaseBean.getPurchaseRealPrice()) + " " + mContext.getString(R.string.string_13));
            walletSpannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, walletSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(priceSpannableString).append("    ").append(walletSpannableString);
            tvRemoveAd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvRemoveAd.setText(builder);
        }
    }

    //A 样式的奖励弹窗
    private void initRewardPopupWindow_A() {
        View rewardView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_reward_type_a, null);
        // -1 is MATCH_PARENT for both width and height. Turning clipping off lets the window
        // extend past the screen bounds.
        mTemplateRewardPopupWindow = new PopupWindow(rewardView, -1, -1);
        mTemplateRewardPopupWindow.setClippingEnabled(false);
        mTemplateRewardPopupWindow.setAnimationStyle(R.style.anim_popupWindow);

        mTemplateThumbnailIv = rewardView.findViewById(R.id.item_reward_thumbnail_iv);

        View ivClose = rewardView.findViewById(R.id.template_reward_cancel);
        ivClose.setOnClickListener(mOnClickListener);

        View watchRewardClickHolder = rewardView.findViewById(R.id.template_reward_watch_reward_click_holder);
        watchRewardClickHolder.setOnClickListener(mOnClickListener);

        TextView tvWatchReward = rewardView.findViewById(R.id.template_reward_watch_reward);
        TextView tvRemoveAd = rewardView.findViewById(R.id.template_reward_remove_ad);
        tvRemoveAd.setOnClickListener(mOnClickListener);
        // Layout A always shows the remove-ad price, with no channel check.
        initWindowTextContent_A(tvRemoveAd, tvWatchReward);
    }

    //B 样式的奖励弹窗
    private void initRewardPopupWindow_B() {
        View rewardView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_reward_b, null);
        mTemplateRewardPopupWindow = new PopupWindow(rewardView, -1, -1);
        mTemplateRewardPopupWindow.setClippingEnabled(false);
        mTemplateRewardPopupWindow.setAnimationStyle(R.style.anim_popupWindow);

        mTemplateThumbnailIv = rewardView.findViewById(R.id.item_reward_thumbnail_iv);

        View ivClose = rewardView.findViewById(R.id.template_reward_cancel);
        ivClose.setOnClickListener(mOnClickListener);

        View watchRewardClickHolder = rewardView.findViewById(R.id.template_reward_watch_reward_click_holder);
        watchRewardClickHolder.setOnClickListener(mOnClickListener);

        TextView tvRemoveAd = rewardView.findViewById(R.id.template_reward_remove_ad);
       // Layout B hides the remove-ad option when the channel check returns true, and then neither
       // attaches its click listener nor fills its text.
       if (AdUtils.checkChannelRemoveIap(mContext)) {
            tvRemoveAd.setVisibility(View.GONE);
        } else {
            tvRemoveAd.setVisibility(View.VISIBLE);
            tvRemoveAd.setOnClickListener(mOnClickListener);

            initRemoveAdContent(tvRemoveAd);
        }
    }

    private void initWindowTextContent_A(TextView tvRemoveAd, TextView tvWatchReward) {
        initRemoveAdContent(tvRemoveAd);

        // The watch-reward label is drawn underlined and grey.
        SpannableString watchRewardSpannableString = new SpannableString(mContext.getString(R.string.string_14));
        watchRewardSpannableString.setSpan(new UnderlineSpan(), 0, watchRewardSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//下划线
        watchRewardSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#646464")), 0, watchRewardSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvWatchReward.setText(watchRewardSpannableString);
    }


    public boolean isRewardPopupWindowShowing() {
        return mTemplateRewardPopupWindow != null && mTemplateRewardPopupWindow.isShowing();
    }

    public void hideRewardPopupWindow() {
        if (mTemplateRewardPopupWindow != null) {
            mTemplateRewardPopupWindow.dismiss();
        }
    }

    public void showRewardPopupWindow(View parent, int x, int y, int gravity) {
        // The window is built only on the first call with a context. A stored type other than 1 or
        // 2 builds nothing, so no window is shown.
        if (mTemplateRewardPopupWindow == null && mContext != null) {
            int type = checkRewardType();
            LogUtils.Loge("CJY==reward", type);
            if (type == 1) {
                initRewardPopupWindow_A();
            } else if (type == 2) {
                initRewardPopupWindow_B();
            }
        }

        if (mTemplateRewardPopupWindow != null) {
            // showAtLocation takes gravity before the offsets, so the x and y arguments are
            // reordered here.
            mTemplateRewardPopupWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    public void showRewardNotRewardHint() {
        if (mContext != null) {
            // The toast call does not use mContext; the null check only gates whether the hint
            // appears.
            Utils.makeTextLong(R.string.string_12);
        }
    }

    public void loadImgIntoImageView(ImgInfo imgInfo) {
        // Does nothing before the window exists or when the thumbnail URL is empty. The ObjectKey
        // signature separates Glide cache entries by the image's signature, so a changed signature
        // loads a fresh thumbnail.
        if (mContext != null && mTemplateThumbnailIv != null && !TextUtils.isEmpty(imgInfo.getThumbnailUrl())) {
            Glide.with(mContext)
                    .load(GlideUrlUtil.addHeader(imgInfo.getThumbnailUrl()))
                    .signature(new ObjectKey(imgInfo.getSignature()))
                    .into(mTemplateThumbnailIv);
        }
    }
}
