/*
 * Binds lipstick list rows of three view types, left, right and a pad bottom row, to their
 * layouts. Each row gets a thumbnail and click listeners; rows after position 0 that are not the
 * pad bottom also get a goods picture chosen by position, and a title and content from the row's
 * ImgInfo.
 */
package com.obtetro.coloringbynumber.adapter;

import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.signature.ObjectKey;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.LipstickMultipleItem;
import com.obtetro.coloringbynumber.tools.UrlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LipstickAdapter extends BaseMultiItemQuickAdapter {

    private Typeface titleTypeface;

    /**
     * Indexed by adapter position minus one, so position 1 shows lipstick_goods_4 and position 7
     * shows lipstick_goods_5; with seven entries only positions 1 to 7 can get a picture.
     */
    private List<Integer> goodsImageIds = new ArrayList<>();

    public LipstickAdapter(List data) {
        super(data);
        addItemType(1, R.layout.item_lipstick_left);
        addItemType(2, R.layout.item_lipstick_right);
        addItemType(3, R.layout.item_lipstick_pad_bottom);

        goodsImageIds.add(R.drawable.lipstick_goods_4);
        goodsImageIds.add(R.drawable.lipstick_goods_3);
        goodsImageIds.add(R.drawable.lipstick_goods_2);
        goodsImageIds.add(R.drawable.lipstick_goods_6);
        goodsImageIds.add(R.drawable.lipstick_goods_1);
        goodsImageIds.add(R.drawable.lipstick_goods_7);
        goodsImageIds.add(R.drawable.lipstick_goods_5);

        titleTypeface = Typeface.createFromAsset(PaintByNumberApplication.getInstance().getAssets(), "New Font.ttf");
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item in the data list must be a LipstickMultipleItem, or this cast throws.
        bindItem(helper, (LipstickMultipleItem) item);
    }

    protected void bindItem(BaseViewHolder helper, LipstickMultipleItem item) {
        loadThumbnail(item.imgInfo, helper.getView(R.id.iv_lipstick_img));
        helper.addOnClickListener(R.id.iv_lipstick_img).addOnClickListener(R.id.lipstick_more).addOnClickListener(R.id.ll_text);
        // Thumbnail and listeners are bound before this check, so position 0 still gets them but
        // no goods picture or texts.
        int pos = helper.getAdapterPosition() - 1;
        if (pos < 0) {
            return;
        }

        // the pad bottom item has no goods image or texts
        if (helper.getItemViewType() == 3) {
            return;
        }

        helper.setImageResource(R.id.lipstick_goods, goodsImageIds.get(pos));

        TextView titleV = helper.getView(R.id.lipstick_title);
        titleV.setTypeface(titleTypeface);

        helper.setText(R.id.lipstick_title, item.imgInfo.getLipstickTitle()).
                setText(R.id.lipstick_content, item.imgInfo.getLipstickContent());
    }

    private void loadThumbnail(ImgInfo info, ImageView iconImg) {
        String path = mContext.getFilesDir().getAbsolutePath();
        File file = new File(path + "/" + info.getName() + "paint");
        // The locally painted file is preferred over the remote thumbnail; the signature key makes
        // Glide reload when the info's signature changes instead of reusing a cached image.
        if (file.exists()) {
            Glide.with(mContext).load(file).signature(new ObjectKey(info.getSignature())).into(iconImg);
        } else {
            Glide.with(mContext).load(UrlHelper.resolve(info.thumbnailUrl)).signature(new ObjectKey(info.getSignature())).into(iconImg);
        }
    }
}
