/*
 * Shows a full-screen detail popup for one skin. The constructor inflates the layout and fixes the
 * image sizes. show binds a SkinBean, labels the action button by skinStatus, loads the images
 * with Glide and displays the window. onClick handles the taps: it toasts, or passes skin changes
 * and purchases to the listener set through setListener. show must run before any status tap,
 * since skin is set only there.
 */
package app.popup;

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
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.jsonBean.SkinBean;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import app.prefs.ActivationUtils;
import app.prefs.AppUtils;
import com.bumptech.glide.Glide;

/**
 * 皮肤详情弹窗
 */
public class SkinDetailPopup extends PopupWindow implements View.OnClickListener {

    //==============================================================================================

    private Context context;

    private SkinBean skin;

    private View loadingView;
    private ImageView detailImage;
    private ImageView saleImage;
    private TextView statusButton;

    private int detailWidth;
    private int detailHeight;
    private int saleWidth;
    private int saleHeight;

    private SkinActionListener listener;

    //==============================================================================================

    public SkinDetailPopup(Context context) {

        this.context = context;

        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_skin_detail, null);

        loadingView = contentView.findViewById(R.id.skin_loading_pb);

        detailImage = contentView.findViewById(R.id.pop_skin_detail_iv);
        saleImage = contentView.findViewById(R.id.skin_sale_iv);

        // The detail image is fixed at 312 x 486 dp, and the same pixel size is passed to Glide as
        // its override.
        detailHeight = AppUtils.dp2px(context, 486);
        detailWidth = AppUtils.dp2px(context, 312);

        detailImage.getLayoutParams().width = detailWidth;
        detailImage.getLayoutParams().height = detailHeight;

        saleWidth = AppUtils.getScreenWidth(context);
        // The sale banner spans the screen width at a 5.5:1 ratio. For example, 1080 px wide gives
        // 1080 / 5.5 = 196.36, cast down to 196 px.
        saleHeight = (int) (saleWidth / 5.5f);

        saleImage.getLayoutParams().height = saleHeight;

        statusButton = contentView.findViewById(R.id.pop_skin_status_tv);
        statusButton.setOnClickListener(this);
        contentView.findViewById(R.id.pop_skin_back_tv).setOnClickListener(this);

        this.setContentView(contentView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.anim_popupWindow);
    }

    public void setLoadingVisibility(int visibility) {

        loadingView.setVisibility(visibility);
    }

    public void setListener(SkinActionListener listener) {
        this.listener = listener;
    }

    //==============================================================================================

    /**
     * 显示弹窗
     *
     * @param parent 父级View
     */
    public void show(View parent, SkinBean skinItem) {

        // Each show resets the loading view to GONE, so back taps work until setLoadingVisibility
        // makes it visible again.
        loadingView.setVisibility(View.GONE);

        skin = skinItem;

        // Only status 2 reports "payment"; every other status reports "free" in the detail-shown
        // event, along with the skin id.
        String unlockType = "free";

        // 1：使用中，2：待购买，其他：可设置
        if (skin.skinStatus == 1) {

            statusButton.setText("使用中");
        } else if (skin.skinStatus == 2) {

            statusButton.setText(String.format("购买皮肤 ¥%s", skin.getIap_price()));

            unlockType = "payment";
        } else {

            statusButton.setText("设置皮肤");
            unlockType = "free";
        }

        EventUtils.onEvent(context, "skin_settin_show_detail", "unlock_process", unlockType, "skin_name", skinItem.skinId);

        Glide.with(context).load(skin.getSkinDetailUrl()).override(detailWidth, detailHeight).into(detailImage);

        String url = skin.bottomUrl;
        if (TextUtils.isEmpty(url)) {

            saleImage.setVisibility(View.INVISIBLE);
        } else {

            // The banner is shown and made clickable only when a bottom URL exists and
            // ActivationUtils reports activation. Otherwise it is INVISIBLE and keeps its layout
            // space. onClick checks activation again before opening MickeyActivity.
            if (ActivationUtils.isActivated()) {

                saleImage.setVisibility(View.VISIBLE);
                saleImage.setOnClickListener(this);

                Glide.with(context).load(url).override(saleWidth, saleHeight).into(saleImage);
            } else {

                saleImage.setVisibility(View.INVISIBLE);
            }
        }

        super.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_skin_back_tv:
                // Back taps are ignored unless the loading view is GONE, so the popup stays open
                // while loading is shown.
                if (loadingView.getVisibility() == View.GONE) {
                    dismiss();
                }
                break;
            case R.id.pop_skin_status_tv:

                // Status 1 toasts, 3 requests a change and 2 requests a purchase; any other value
                // does nothing here.
                if (skin.skinStatus == 1) {
                    AppUtils.showToast("当前使用的就是这个皮肤哦");
                } else if (skin.skinStatus == 3) {

                    // 选择皮肤
                    EventUtils.onEvent(context, "skin_settin_change", "change_skin", skin.skinId);
                    if (listener != null) {

                        listener.onChangeSkin();
                    }
                } else if (skin.skinStatus == 2) {

                    // Without a listener, a purchase tap does nothing, since the bean is built
                    // only inside this check.
                    if (listener != null) {

                        PurchaseBean purchaseBean = new PurchaseBean();
                        purchaseBean.setPurchaseSku(skin.skinId);

                        purchaseBean.setPurchaseContent(skin.getSkinName());
                        // The price string is parsed for both the real and total price. A
                        // non-numeric value throws NumberFormatException before onPurchase is
                        // reached.
                        purchaseBean.setPurchaseRealPrice(Double.parseDouble(skin.getIap_price()));
                        purchaseBean.setPurchaseTotalPrice(Double.parseDouble(skin.getIap_price()));
                        purchaseBean.setPurchaseItemName("skin");

                        listener.onPurchase(purchaseBean);
                    }
                }
                break;
            case R.id.skin_sale_iv:

                if (ActivationUtils.isActivated()) {

                    MickeyActivity.start(context, "skin");
                }

                break;
            default:
        }
    }

    //==============================================================================================

    public interface SkinActionListener {

        void onChangeSkin();

        void onPurchase(PurchaseBean purchaseBean);
    }
}
