/*
 * Runs a full-screen rate-us popup with five star buttons, a confirm button and a cancel button.
 * Tapping star k selects stars 1 through k, clears the rest and stores k in startNum. Confirm
 * without a star reveals a prompt group. Confirm with five stars opens a store and closes the
 * popup. Confirm with one to four stars swaps in a thank-you view and closes the popup 1500 ms
 * later. Each showAtLocation call resets which views are visible, but it leaves the star choice as
 * it was.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Group;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.Utils;

public class PopNewRateUs extends PopupWindow implements View.OnClickListener {
    public Context mContext;
    public TextView mRateUsConfirmTv;
    public ImageView star1, star2, star3, star4, star5;
    public View mRateUsThankView, mRateUsMainView;
    /**
     * Star count chosen so far, 1 to 5. It stays 0 until a star is tapped, and confirm uses 0 to
     * detect that no rating was given.
     */
    public int startNum;
    /**
     * Prompt shown when confirm is pressed with no star. Any star tap hides it, and so does each
     * showAtLocation call.
     */
    public Group mGroupNotStar;

    public PopNewRateUs(Context context) {
        this.mContext = context;
        // Inflated with no parent, so the popup's own MATCH_PARENT width and height set below
        // decide its size.
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_rate_us_container, null);
        mGroupNotStar = contentView.findViewById(R.id.group_not_star);
        mRateUsMainView = contentView.findViewById(R.id.rateus_main);
        mRateUsThankView = contentView.findViewById(R.id.rateus_thank);
        mRateUsConfirmTv = contentView.findViewById(R.id.rateus_confirm);
        mRateUsConfirmTv.setOnClickListener(this);
        contentView.findViewById(R.id.rateus_cancel).setOnClickListener(this);

        star1 = contentView.findViewById(R.id.rateus_start1);
        star2 = contentView.findViewById(R.id.rateus_start2);
        star3 = contentView.findViewById(R.id.rateus_start3);
        star4 = contentView.findViewById(R.id.rateus_start4);
        star5 = contentView.findViewById(R.id.rateus_start5);

        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);

        setContentView(contentView);
        setWidth(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rateus_start1:
                // Every star case sets all five stars, so a lower tap also shrinks the selection.
                // For example, tapping star 3 selects 1 to 3 and sets startNum to 3; a later tap
                // on star 2 clears star 3 and sets startNum to 2.
                mGroupNotStar.setVisibility(View.GONE);
                // Once a rating exists the confirm button gets the rateus_confirm_bg drawable;
                // nothing here sets it back.
                mRateUsConfirmTv.setBackgroundResource(R.drawable.rateus_confirm_bg);
                star1.setSelected(true);
                star2.setSelected(false);
                star3.setSelected(false);
                star4.setSelected(false);
                star5.setSelected(false);
                startNum = 1;
                break;
            case R.id.rateus_start2:
                mGroupNotStar.setVisibility(View.GONE);
                mRateUsConfirmTv.setBackgroundResource(R.drawable.rateus_confirm_bg);
                star1.setSelected(true);
                star2.setSelected(true);
                star3.setSelected(false);
                star4.setSelected(false);
                star5.setSelected(false);
                startNum = 2;
                break;
            case R.id.rateus_start3:
                mGroupNotStar.setVisibility(View.GONE);
                mRateUsConfirmTv.setBackgroundResource(R.drawable.rateus_confirm_bg);
                star1.setSelected(true);
                star2.setSelected(true);
                star3.setSelected(true);
                star4.setSelected(false);
                star5.setSelected(false);
                startNum = 3;
                break;
            case R.id.rateus_start4:
                mGroupNotStar.setVisibility(View.GONE);
                mRateUsConfirmTv.setBackgroundResource(R.drawable.rateus_confirm_bg);
                star1.setSelected(true);
                star2.setSelected(true);
                star3.setSelected(true);
                star4.setSelected(true);
                star5.setSelected(false);
                startNum = 4;
                break;
            case R.id.rateus_start5:
                mGroupNotStar.setVisibility(View.GONE);
                mRateUsConfirmTv.setBackgroundResource(R.drawable.rateus_confirm_bg);
                star1.setSelected(true);
                star2.setSelected(true);
                star3.setSelected(true);
                star4.setSelected(true);
                star5.setSelected(true);
                startNum = 5;
                break;
            case R.id.rateus_confirm:
                if (startNum == 0) {
                    mGroupNotStar.setVisibility(View.VISIBLE);
                    return;
                }
                // The event is logged only after a star exists, with the star count and the app
                // channel name.
                EventUtils.recordThinkDataEvent(mContext, "rateUs", "type", "confirm", "starNum", startNum, "shop", AdUtils.getAppChannelNAME(mContext));
                // Only a five-star rating is sent to a store.
                if (startNum > 4) {
                    String upgradeShopPckName = AdUtils.getUpgradeShopPckName(mContext);
                    // With no upgrade shop package name, the existing app shop is opened;
                    // otherwise the platform market check runs.
                    if (TextUtils.isEmpty(upgradeShopPckName)) {
                        String existAppShop = AdUtils.getExistAppShop(mContext);
                        Utils.openShop(mContext, existAppShop);
                    } else {
                        Utils.checkPlatformMarket(mContext);
                    }
                    dismiss();
                } else {
                    mRateUsMainView.setVisibility(View.GONE);
                    mRateUsThankView.setVisibility(View.VISIBLE);
                    // For one to four stars the popup closes itself after 1500 ms, posted through
                    // the thank-you view.
                    mRateUsThankView.postDelayed(this::dismiss, 1500);
                }
                break;
            case R.id.rateus_cancel:
                // Cancel logs only the type and carries no star count.
                EventUtils.recordThinkDataEvent(mContext, "rateUs", "type", "cancel");
                dismiss();
                break;
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Visibility is reset after the popup is shown, so reopening after a thank-you state
        // starts again on the main view with the prompt hidden. startNum and the star selection
        // are kept.
        super.showAtLocation(parent, gravity, x, y);
        if (mGroupNotStar != null) {
            mGroupNotStar.setVisibility(View.GONE);
        }
        if (mRateUsMainView != null) {
            mRateUsMainView.setVisibility(View.VISIBLE);
        }
        if (mRateUsThankView != null) {
            mRateUsThankView.setVisibility(View.GONE);
        }
    }
}
