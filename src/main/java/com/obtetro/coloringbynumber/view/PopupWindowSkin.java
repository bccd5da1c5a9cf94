/*
 * Full-screen detail popup for one skin. showAtLocation fills it from a SkinBean, and taps on the
 * status button route by skinStatus to a notice, a purchase request or a skin change through
 * ISkinPurchaseListener. A loading indicator, controlled by callers through changePbStatus, blocks
 * the back button while it is visible. The sale banner below the preview appears only when the
 * bean has a bottomUrl and the flag from SPFTopicUtils.getIpActivityStart is on, and the same flag
 * is checked again on tap.
 */
package com.obtetro.coloringbynumber.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.jsonBean.SkinBean;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;
import com.obtetro.coloringbynumber.tools.Utils;

public class PopupWindowSkin extends PopupWindow implements View.OnClickListener {

    public Context mContext;

    public View mSkinLoadingPb;
    public ImageView mSkinContentIv, mSkinSaleIv;
    public TextView mSkinStatus;

    public SkinBean mSkinBean;
    public ISkinPurchaseListener mISkinPurchaseListener;

    /**
     * Pixel sizes passed to Glide's override so images decode at their displayed size.
     */
    public int contentIvW, contentIvH, bottomIvW, bottomIvH;

    public PopupWindowSkin(Context context) {
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_skin_detail, null);
        mSkinLoadingPb = view.findViewById(R.id.skin_loading_pb);
        mSkinContentIv = view.findViewById(R.id.pop_skin_detail_iv);
        mSkinSaleIv = view.findViewById(R.id.skin_sale_iv);
        // The preview is fixed at 312 by 486 dp, converted to pixels.
        contentIvH = Utils.dip2px(context, 486);
        contentIvW = Utils.dip2px(context, 312);
        mSkinContentIv.getLayoutParams().width = contentIvW;
        mSkinContentIv.getLayoutParams().height = contentIvH;
        bottomIvW = Utils.getDeviceWidth(context);
        // The banner spans the device width at a 5.5 to 1 ratio, e.g. 1080 px wide gives
        // (int)(1080 / 5.5) = 196 px tall.
        bottomIvH = (int) (bottomIvW / 5.5f);
        mSkinSaleIv.getLayoutParams().height = bottomIvH;

        mSkinStatus = view.findViewById(R.id.pop_skin_status_tv);
        mSkinStatus.setOnClickListener(this);
        view.findViewById(R.id.pop_skin_back_tv).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);
    }

    /**
     * Takes a View visibility constant; while the bar is not GONE the back button ignores taps.
     */
    public void changePbStatus(int visible) {
        mSkinLoadingPb.setVisibility(visible);
    }

    /**
     * Hides the loading bar, stores the bean for onClick, and sets the button text and analytics
     * tag from skinStatus. It then loads the images and shows full screen. Status 1 reads as in
     * use, 2 shows the price and counts as a payment, and any other value reads as set skin.
     */
    @SuppressLint("SetTextI18n")
    public void showAtLocation(View parent, SkinBean skinOption) {
        mSkinLoadingPb.setVisibility(View.GONE);
        mSkinBean = skinOption;
        String payTip;
        if (skinOption.skinStatus == 1) {
            payTip = "free";
            mSkinStatus.setText("使用中");
        } else if (skinOption.skinStatus == 2) {
            payTip = "payment";
            mSkinStatus.setText(String.format("购买皮肤 ¥%s", skinOption.getIap_price()));
        } else {
            payTip = "free";
            mSkinStatus.setText("设置皮肤");
        }
        EventUtils.recordThinkDataEvent(mContext,
                "skin_settin_show_detail",
                "unlock_process",
                payTip,
                "skin_name",
                skinOption.skinId);
        Glide.with(mContext)
                .load(skinOption.getSkinDetailUrl())
                .override(contentIvW, contentIvH)
                .into(mSkinContentIv);

        String bottomUrl = skinOption.bottomUrl;
        if (TextUtils.isEmpty(bottomUrl)) {
            mSkinSaleIv.setVisibility(View.INVISIBLE);
        } else {
            if (SPFTopicUtils.getIpActivityStart()) {
                mSkinSaleIv.setVisibility(View.VISIBLE);
                // The banner click listener is attached only in this branch.
                mSkinSaleIv.setOnClickListener(this);
                Glide.with(mContext)
                        .load(bottomUrl)
                        .override(bottomIvW, bottomIvH)
                        .into(mSkinSaleIv);
            } else {
                mSkinSaleIv.setVisibility(View.INVISIBLE);
            }
        }

        super.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_skin_back_tv:
                // Keeps the popup open while loading is shown.
                if (mSkinLoadingPb.getVisibility() == View.GONE) {
                    dismiss();
                }
                break;
            case R.id.pop_skin_status_tv:
                // Uses the bean from the last showAtLocation call; status values other than 1, 2
                // or 3 do nothing.
                switch (mSkinBean.skinStatus) {
                    case 1:
                        Utils.makeText("当前使用的就是这个皮肤哦");
                        break;
                    case 2:
                        if (mISkinPurchaseListener != null) {
                            PurchaseBean purchaseInfo = new PurchaseBean();
                            purchaseInfo.setPurchaseSku(mSkinBean.skinId);
                            purchaseInfo.setPurchaseContent(mSkinBean.getSkinName());
                            // The price string must parse as a double, or parseDouble throws; the
                            // same value fills both real and total price.
                            purchaseInfo.setPurchaseRealPrice(Double.parseDouble(mSkinBean.getIap_price()));
                            purchaseInfo.setPurchaseTotalPrice(Double.parseDouble(mSkinBean.getIap_price()));
                            purchaseInfo.setPurchaseItemName("skin");
                            mISkinPurchaseListener.startPurchase(purchaseInfo);
                        }
                        break;
                    case 3:
                        EventUtils.recordThinkDataEvent(mContext, "skin_settin_change", "change_skin", mSkinBean.skinId);
                        // The change event is recorded even when no listener is set.
                        if (mISkinPurchaseListener != null) {
                            mISkinPurchaseListener.applySkin();
                        }
                        break;
                }
                break;
            case R.id.skin_sale_iv:
                // Re-checks the flag so a banner shown earlier does nothing once the flag is off.
                if (SPFTopicUtils.getIpActivityStart()) {
                    MickeyActivity.start(mContext, "skin");
                }
                break;
        }
    }

    public void setISkinPurchaseListener(ISkinPurchaseListener skinPurchaseListener) {
        mISkinPurchaseListener = skinPurchaseListener;
    }

    /**
     * Set through setISkinPurchaseListener; without one, purchase and apply taps have no effect.
     */
    public interface ISkinPurchaseListener {
        /**
         * 应用皮肤
         */
        void applySkin();

        /**
         * 开始购买某一皮肤
         *
         * @param purchaseInfo 购买信息
         */
        void startPurchase(PurchaseBean purchaseInfo);
    }
}
