/*
 * Shows purchase offers in a RecyclerView, one row per PurchaseBean with an icon, a description
 * and either a price button or a reward-video button. onCreateViewHolder inflates the row layout
 * and PurchaseHolder caches its views; onBindViewHolder fills them, choosing the reward or priced
 * look from the bean's item name, and forwards row clicks to the listener set through
 * setIPurchaseItemClickListener. The list and context are kept as passed in, so the caller's list
 * is what gets counted and bound.
 */
package com.obtetro.coloringbynumber.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.appInterface.IPurchaseItemClickListener;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.tools.Utils;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class AdapterPurchase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context mContext = null;

    public List<PurchaseBean> mPurchaseBeanList = null;
    public IPurchaseItemClickListener mIPurchaseItemClickListener = null;
    /**
     * Icon edge in pixels, converted once from 38dp in the constructor and used to size every
     * Glide load.
     */
    public int iconPixels = 0;

    public AdapterPurchase(List<PurchaseBean> list, Context context) {
        mPurchaseBeanList = list;
        mContext = context;

        iconPixels = Utils.dip2px(mContext,38);
    }

    public void setIPurchaseItemClickListener(IPurchaseItemClickListener listener) {
        mIPurchaseItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return mPurchaseBeanList == null ? 0 : mPurchaseBeanList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        PurchaseHolder purchaseHolder = (PurchaseHolder) holder;
        PurchaseBean purchaseBean = mPurchaseBeanList.get(position);
        // A null bean leaves the recycled holder's views as they were last bound.
        if (purchaseBean != null) {
            // The icon id is a drawable resource id boxed as Integer so Glide loads it as a
            // resource, scaled to an iconPixels square.
            Glide.with(mContext)
                    .load(Integer.valueOf(purchaseBean.getPurchaseIconId()))
                    .override(iconPixels,iconPixels)
                    .into(purchaseHolder.mPurchaseIconIv);
            purchaseHolder.mPurchaseNameTv.setText(purchaseBean.getPurchaseContent());
            purchaseHolder.mPurchaseGetTv.setText("¥ " + Math.round(purchaseBean.getPurchaseRealPrice()));

            // The item name picks the look, compared ignoring case; both branches set the reward
            // icon's visibility, the background and the text, so a recycled holder does not keep
            // the other kind's appearance.
            if ("reward_video_purchase".equalsIgnoreCase(purchaseBean.getPurchaseItemName())) {
                purchaseHolder.mPurchaseRewardIv.setVisibility(View.VISIBLE);
                purchaseHolder.mPurchaseGetContainer.setBackgroundResource(R.drawable.img_043003);
                purchaseHolder.mPurchaseGetTv.setText(mContext.getString(R.string.string_2));
            } else {
                purchaseHolder.mPurchaseRewardIv.setVisibility(View.GONE);
                purchaseHolder.mPurchaseGetContainer.setBackgroundResource(R.drawable.img_043002);
                // The price is rounded to a whole number, e.g. 5.99 shows "¥ 6" and 12.4 shows "¥
                // 12".
                purchaseHolder.mPurchaseGetTv.setText("¥ " + Math.round(purchaseBean.getPurchaseRealPrice()));
                purchaseHolder.mPurchaseGetTv.setCompoundDrawables(null,null,null,null);
            }

            // The label appears only for this exact name, and unlike the check above this
            // comparison is case-sensitive.
            if (purchaseBean.getPurchaseItemName().equals("hint_500_noAd")) {
                purchaseHolder.mPurchaseLabelTv.setVisibility(View.VISIBLE);
            } else {
                purchaseHolder.mPurchaseLabelTv.setVisibility(View.GONE);
            }

            // The click reads the list at the bound position when it happens, and does nothing
            // until a listener has been set.
            purchaseHolder.mPurchaseTotalRl.setOnClickListener(view -> {
                if (mIPurchaseItemClickListener != null) {
                    mIPurchaseItemClickListener.onPurchaseItemClick(mPurchaseBeanList.get(position));
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_purchase, viewGroup, false);
        return new PurchaseHolder(view);
    }

    /**
     * Holds the row's views, looked up once per inflated layout so each bind can reuse them.
     */
    public class PurchaseHolder extends RecyclerView.ViewHolder {

        public TextView mPurchaseLabelTv = null;

        public RelativeLayout mPurchaseTotalRl = null;
        public ImageView mPurchaseIconIv = null;
        public TextView mPurchaseNameTv = null;
        public AutofitTextView mPurchaseGetTv = null;
        public ImageView mPurchaseRewardIv = null;
        public View mPurchaseGetContainer = null;

        public PurchaseHolder(@NonNull View itemView) {
            super(itemView);
            mPurchaseGetContainer = itemView.findViewById(R.id.purchase_get_tv_container);

            mPurchaseLabelTv = itemView.findViewById(R.id.purchase_item_label);
            mPurchaseTotalRl = itemView.findViewById(R.id.purchase_total_rl);
            mPurchaseIconIv = itemView.findViewById(R.id.purchase_icon_iv);
            mPurchaseNameTv = itemView.findViewById(R.id.purchase_name_tv);
            mPurchaseGetTv = itemView.findViewById(R.id.purchase_get_tv);
            mPurchaseRewardIv = itemView.findViewById(R.id.purchase_watch_iv);
        }
    }
}
