/*
 * Builds, caches and looks up the in-app product catalog, and starts payments. initPurchaseList
 * parses product JSON into sBasePurchaseBeanList, using a string saved through SPFUtils if there
 * is one and otherwise an array from the bundled config.json, and records each item's real price
 * in priceHashMap. getPurchaseList then turns each parsed entry into a display bean with an icon,
 * a computed total price and a description. All state lives in static fields that are filled once
 * and reused while non-empty. startPay sends a bean's real price and content to PayManager as a
 * WeChat payment.
 */
package com.obtetro.coloringbynumber.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.meldevio.paymediation.OnPayResult;
import com.meldevio.paymediation.PayManager;
import com.meldevio.paymediation.PayType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 支付的工具类
 */
public class PayUtils {
    public static final String TEST_HINT_10 = "test_hint_10";
    public static final String HINT_10 = "hint_10";
    public static final String TEST_NO_AD = "test_noad";
    public static final String NO_AD = "noAd";
    public static final String TEST_HINT_80_NO_AD = "test_hint_80_noAd";
    public static final String HINT_80_NO_AD = "hint_80_noAd";
    public static final String HINT_200_NO_AD = "hint_200_noAd";
    public static final String HINT_500_NO_AD = "hint_500_noAd";
    public static final String TEST_FIRST_PURCHASE = "test_first_purchase";
    public static final String FIRST_PURCHASE = "first_purchase";
    public static final String NEW_TOOL_FIRST_PURCHASE = "first_purchase_new_tool";
    public static final String NEW_TOOL_DISCOUNT_GIFT = "discount_gift_new_tool";
    public static final String A_HINT_10 = "a_hint_10";
    public static final String A_HINT_80_NO_AD = "a_hint_80_noAd";
    public static final String A_HINT_200_NO_AD = "a_hint_200_noAd";
    public static final String A_HINT_500_NO_AD = "a_hint_500_noAd";
    public static final String A_FIRST_PURCHASE = "a_first_purchase";
    public static final String A_NO_AD = "a_noAd";
    public static final String FIRST_PURCHASE_430 = "first_purchase_430";
    public static final String SKIN = "skin";//皮肤
    public static final String WEEKS_CARD = "weeks_card";//周卡
    public static final String THEME_XYJ = "theme_xyj";
    public static final String ONE_GIFT = "one_gift";
    public static final String REWARD_VIDEO_PURCHASE = "reward_video_purchase";

    public static final boolean IS_LIVE = true;

    public static final int REWARD_HINT_COUNT = 1;  // 奖励hint多少个

    /**
     * Keyed by item name and holding each item's real price; filled only by initPurchaseList, so
     * it stays empty until the catalog has been loaded.
     */
    public static HashMap<String, Double> priceHashMap = new HashMap<>();
    /**
     * Filled lazily by getPayOrderIdBySku the first time it finds the map empty.
     */
    public static HashMap<String, Integer> orderIdHashMap = new HashMap<>();
    public static String CPPRIVATEINFO = "";

    /**
     * Display beans built by getPurchaseList; once non-empty they are never rebuilt.
     */
    public static List<PurchaseBean> sPurchaseBeanList = new ArrayList<>();

    /**
     * Raw beans as parsed from JSON; a non-empty list stops initPurchaseList from parsing again.
     */
    public static List<PurchaseBean> sBasePurchaseBeanList = new ArrayList<>();

    /**
     * Gives each known sku a fixed numeric id; calling it again only rewrites the same pairs.
     * SKIN, REWARD_VIDEO_PURCHASE and the two NEW_TOOL names have no entry.
     */
    public static void createOrderIdHashMap() {
        orderIdHashMap.put(HINT_10, 1);
        orderIdHashMap.put(NO_AD, 2);
        orderIdHashMap.put(HINT_80_NO_AD, 3);
        orderIdHashMap.put(HINT_200_NO_AD, 4);
        orderIdHashMap.put(HINT_500_NO_AD, 5);
        orderIdHashMap.put(TEST_NO_AD, 6);
        orderIdHashMap.put(TEST_HINT_10, 7);
        orderIdHashMap.put(TEST_HINT_80_NO_AD, 8);
        orderIdHashMap.put(TEST_FIRST_PURCHASE, 9);
        orderIdHashMap.put(FIRST_PURCHASE, 10);
        orderIdHashMap.put(A_HINT_10, 11);
        orderIdHashMap.put(A_HINT_80_NO_AD, 12);
        orderIdHashMap.put(A_HINT_200_NO_AD, 13);
        orderIdHashMap.put(A_HINT_500_NO_AD, 14);
        orderIdHashMap.put(A_FIRST_PURCHASE, 15);
        orderIdHashMap.put(A_NO_AD, 16);
        orderIdHashMap.put(FIRST_PURCHASE_430, 17);
        orderIdHashMap.put(WEEKS_CARD, 18);
        orderIdHashMap.put(ONE_GIFT, 19);
        orderIdHashMap.put(THEME_XYJ, 20);
    }

    /**
     * 换成可用的ICON
     */
    public static int getIconIdByName(String str) {
        // A null or empty name gets the same ad1 icon as an unknown name.
        if (TextUtils.isEmpty(str)) {
            return R.drawable.ad1;
        }
        // Test and live variants of a product share an icon, e.g. TEST_HINT_80_NO_AD,
        // HINT_80_NO_AD and A_HINT_80_NO_AD all map to shop_icon_point2.
        switch (str) {
            case HINT_10:
            case A_HINT_10:
                return R.drawable.shop_icon_point1;

            case TEST_NO_AD:
                return R.drawable.ad1;

            case HINT_80_NO_AD:
            case A_HINT_80_NO_AD:
                return R.drawable.shop_icon_point2;

            case HINT_200_NO_AD:
            case A_HINT_200_NO_AD:
                return R.drawable.shop_icon_point3;

            case HINT_500_NO_AD:
            case A_HINT_500_NO_AD:
                return R.drawable.shop_icon_point4;

            case NO_AD:
            case A_NO_AD:
                return R.drawable.ad1;

            case TEST_HINT_10:
                return R.drawable.shop_icon_point1;

            case TEST_HINT_80_NO_AD:
                return R.drawable.shop_icon_point2;

            case FIRST_PURCHASE_430:
            case TEST_FIRST_PURCHASE:
            case FIRST_PURCHASE:
            case A_FIRST_PURCHASE:
                return R.drawable.shop_icon_gift;

            case ONE_GIFT:
            case THEME_XYJ:
                return R.drawable.store_lamp;

            case WEEKS_CARD:
                return R.drawable.store_weeks_card;
        }
        return R.drawable.ad1;
    }

    /**
     * oldPrice is stored as the real price and newPrice as the total price. getPurchaseList passes
     * the parsed real price and the getTotalPrice result in that order.
     */
    public static PurchaseBean initPurchaseBean(String sku, String itemName, int iconId, double oldPrice, double newPrice, String content, int count, int wandCount, int brushCount) {
        PurchaseBean bean = new PurchaseBean();
        bean.setPurchaseIconId(iconId);
        bean.setPurchaseSku(sku);
        bean.setPurchaseItemName(itemName);
        bean.setPurchaseTotalPrice(newPrice);
        bean.setPurchaseRealPrice(oldPrice);
        bean.setPurchaseContent(content);
        bean.setHintCount(count);
        bean.wandCount = wandCount;
        bean.brushCount = brushCount;
        return bean;
    }

    /**
     * For a sku with no entry, get returns null, and unboxing that null to int throws
     * NullPointerException.
     */
    public static int getPayOrderIdBySku(String sku) {
        if (null == orderIdHashMap || orderIdHashMap.size() <= 0) {
            createOrderIdHashMap();
        }
        return orderIdHashMap.get(sku);
    }

    /**
     * 根据sku获取该商品得价格
     *
     * @param sku
     * @return
     */
    public static double getPriceBySku(String sku) {
        // Returns 1.0 when the sku has no recorded price. getTotalPrice treats 1.0 as meaning "not
        // found".
        if (priceHashMap.containsKey(sku)) {
            return priceHashMap.get(sku);
        }
        return 1.0;
    }

    /**
     * 初始化内购价格信息
     */
    public static List<PurchaseBean> initPurchaseList(Context context) {
        try {

            // Parsing happens only while the base list is empty, so a purchase JSON saved later is
            // not read again in this process.
            if (sBasePurchaseBeanList.size() <= 0) {

                String str = "";
                // A saved purchase JSON takes priority over the bundled asset.
                String strJson = SPFUtils.getPurchaseJson(context);
                //如果没有保存下来从本地拿
                if (TextUtils.isEmpty(strJson)) {
                    str = Utils.getAssetJson(context, "config.json");
                    // The purchaseNewTool array is used only when both new-tool checks are true;
                    // otherwise purchase711 is used.
                    if (SPFUtils.getNewToolVersion() && Utils.isUserOwnNewTool()) {
                        JSONObject jsonObject = new JSONObject(str);
                        JSONArray array = jsonObject.getJSONArray("purchaseNewTool");
                        strJson = array.toString();
                    } else {
                        JSONObject jsonObject = new JSONObject(str);
                        JSONArray array = jsonObject.getJSONArray("purchase711");
                        strJson = array.toString();
                    }
                }

                Gson gson = new Gson();
                Type type = new TypeToken<List<PurchaseBean>>() {
                }.getType();
                sBasePurchaseBeanList = gson.fromJson(strJson, type);

                // Prices are keyed by item name, not sku, because the parsed beans are looked up
                // by name everywhere in this class.
                for (int i = 0; i < sBasePurchaseBeanList.size(); i++) {
                    priceHashMap.put(sBasePurchaseBeanList.get(i).getPurchaseItemName(), sBasePurchaseBeanList.get(i).getPurchaseRealPrice());
                }

            }
        } catch (Exception ex) {
            // Any failure, such as a missing asset array or malformed JSON, is only logged, and
            // the caller receives whatever list is currently stored.
            LogUtils.Loge("CJY==", ex.getMessage());
        }
        return sBasePurchaseBeanList;
    }

    /**
     * No-ad items keep their configured total. Items with fewer than 10 hints get 0. Every other
     * item is priced as multiples of the 10-hint pack. For example, 80 hints with HINT_10 at 6.0
     * gives 80 / 10.0 = 8.0 × 6.0 = 48.0.
     */
    public static double getTotalPrice(PurchaseBean bean) {
        if (TEST_NO_AD.equalsIgnoreCase(bean.getPurchaseItemName()) || NO_AD.equalsIgnoreCase(bean.getPurchaseItemName()) || A_NO_AD.equalsIgnoreCase(bean.getPurchaseItemName())
        ) {
            return bean.getPurchaseTotalPrice();
        } else if (bean.getHintCount() < 10) {
            return 0d;
        } else {
            double price = PayUtils.getPriceBySku(HINT_10);
            // A HINT_10 price of 1.0 means no entry was found, so the A_HINT_10 price is tried. If
            // neither exists, the multiplier stays 1.0, giving 8.0 for 80 hints.
            if (price == 1.0) {
                price = PayUtils.getPriceBySku(A_HINT_10);
            }
            return (bean.getHintCount() / 10.0f) * price;
        }
    }

    public static List<PurchaseBean> getPurchaseList(Context context) {
        // Built only once from the base list; each entry becomes a new bean whose sku and item
        // name are both the parsed item name.
        if (sPurchaseBeanList.size() <= 0) {

            List<PurchaseBean> purchaseBeanList = initPurchaseList(context);

            for (int i = 0; i < purchaseBeanList.size(); i++) {
                PurchaseBean bean = initPurchaseBean(purchaseBeanList.get(i).getPurchaseItemName(),
                        purchaseBeanList.get(i).getPurchaseItemName(),
                        getIconIdByName(purchaseBeanList.get(i).getPurchaseItemName()),
                        purchaseBeanList.get(i).getPurchaseRealPrice(),
                        getTotalPrice(purchaseBeanList.get(i)),
                        getPurchaseContent(context, purchaseBeanList.get(i)),
                        purchaseBeanList.get(i).getHintCount(), purchaseBeanList.get(i).wandCount, purchaseBeanList.get(i).brushCount);
                sPurchaseBeanList.add(bean);
            }
        }
        return sPurchaseBeanList;
    }

    public static void startPay(Activity activity, PurchaseBean purchaseBean, OnPayResult onPayResult) {
        // With a null activity nothing happens and onPayResult is never called.
        if (activity != null) {
            PayManager.startPay(PayType.WECHAT,
                    SPFUtils.getUserId(activity),
                    activity,
                    purchaseBean.getPurchaseRealPrice(),
                    purchaseBean.getPurchaseContent(),
                    onPayResult);
        }
    }

    /**
     * 获取商品的描述内容
     *
     * @param purchaseBean
     * @return
     */
    public static String getPurchaseContent(Context mContext, PurchaseBean purchaseBean) {
        // Switching on a null item name throws NullPointerException. Listed items keep their
        // configured text. All others get the purchase_new_content string formatted with their
        // hint count.
        switch (purchaseBean.getPurchaseItemName()) {
            case TEST_NO_AD:
            case NO_AD:
            case A_NO_AD:
            case FIRST_PURCHASE:
            case A_FIRST_PURCHASE:
            case FIRST_PURCHASE_430:
            case TEST_FIRST_PURCHASE:
            case ONE_GIFT:
            case WEEKS_CARD:
            case NEW_TOOL_DISCOUNT_GIFT:
            case NEW_TOOL_FIRST_PURCHASE:
                return purchaseBean.getPurchaseContent();

            default:
                return mContext.getString(R.string.purchase_new_content, purchaseBean.getHintCount());
        }
    }
}
