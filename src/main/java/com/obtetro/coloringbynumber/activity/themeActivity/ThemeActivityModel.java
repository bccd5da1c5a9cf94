/*
 * Builds the list of items for a theme page from the theme API response, reporting timing and
 * failures as analytics events. On the io scheduler, the response's pictures are tagged with theme
 * and header styling and marked new when active since yesterday, then written to the local
 * database. They are read back from it into a header item, link rows, a section item and one image
 * item per picture, with the image item type picked by aspect ratio or shape. The finished list
 * reaches the CallBack on the main thread.
 */
package com.obtetro.coloringbynumber.activity.themeActivity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.base.CallBack;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.net.Api;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.RxHandleResult;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.reactivex.disposables.Disposable;

public class ThemeActivityModel implements ThemeActivityContract.Model {
    /**
     * A network_start event is recorded before the request, and start anchors the duration
     * reported on success.
     */
    @Override
    public void getData(String sound_id, CallBack<List<ThemeMultipleItem>> callBack) {
        EventUtils.recordThinkDataEvent(Utils.getApp(), "network_start", "resource", "theme_detail");
        final long start = System.currentTimeMillis();
        Api.getApiService().getThemeData(sound_id)
                .compose(RxHandleResult.handleBaseResultMap()).map(themeBean -> {
                // Formatters are created inside the lambda, so each run on the io thread has its
                // own instances.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                SimpleDateFormat simpleDateFormat_detail = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String yesterday;
                final long currentDay;
                final long yesterDay;

                // Dates are reduced to midnight by formatting to "yyyy-MM-dd" and parsing back, so
                // currentDay and yesterDay are the starts of today and yesterday.
                yesterday = simpleDateFormat.format(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
                currentDay = dataToLong(simpleDateFormat, simpleDateFormat.format(System.currentTimeMillis()));
                yesterDay = dataToLong(simpleDateFormat, yesterday);

                // -1 means "no fixed ratio"; only the first picture's proportion sets it for the
                // whole theme.
                float ipTop = -1;
                if (themeBean.pic.size() > 0) {
                    if (!TextUtils.isEmpty(themeBean.pic.get(0).getProportion())) {
                        int mw, mh;
                        // Proportion is "width:height"; e.g. "3:4" gives ipTop = 4 / 3 ≈ 1.33, a
                        // height-to-width ratio.
                        String[] ary = themeBean.pic.get(0).getProportion().split(":");
                        mw = Integer.parseInt(ary[0]);
                        mh = Integer.parseInt(ary[1]);
                        ipTop = 1.0f * mh / mw;
                    }
                    // Each picture takes the theme id and the header's colours and introduce
                    // backgrounds, and its sale type is copied from its Android sale type.
                    for (int i = 0; i < themeBean.pic.size(); i++) {
                        themeBean.pic.get(i).setTypeId("type_theme");
                        themeBean.pic.get(i).setThemeId(themeBean.themeId);
                        themeBean.pic.get(i).setSaleType(themeBean.pic.get(i).getAndroid_saleType());
                        themeBean.pic.get(i).setContentColor(themeBean.header.contentColor);
                        themeBean.pic.get(i).setIntroduceBg_top(themeBean.header.introduceBg_top);
                        themeBean.pic.get(i).setIntroduceBg_bottom(themeBean.header.introduceBg_bottom);
                        themeBean.pic.get(i).setIntroduceBg_color(themeBean.header.introduceBg_color);
                        themeBean.pic.get(i).setContinue_btn_color(themeBean.header.continue_btn_color);

                        if (!TextUtils.isEmpty(themeBean.pic.get(i).getIntroduce())) {
                            themeBean.pic.get(i).setIsShowIntroduce(true);
                        }

                        // Active time is parsed as a date only, so anything active since the start
                        // of yesterday counts as new; an unparseable time becomes 0 and is not
                        // new.
                        if (yesterDay <= dataToLong(simpleDateFormat, themeBean.pic.get(i).getActiveTime())) {
                            themeBean.pic.get(i).setIsNew(1);       //当天或者昨天
                        } else {
                            themeBean.pic.get(i).setIsNew(0);
                        }
                    }
                    // Pictures are stored before being read back below, so the page is built from
                    // database rows rather than the raw response.
                    GreenDaoUtils.insertThemeToTemplate(themeBean.pic);
                }
                // Pictures keep their server order for an empty theme id or "topic_gg" and are
                // reversed for every other theme.
                if (TextUtils.isEmpty(themeBean.themeId) || themeBean.themeId.equals("topic_gg")) {

                } else {
                    Collections.reverse(themeBean.pic);
                }
                // The picture list is rebuilt from the database by id, passing today's midnight as
                // "yyyy-MM-dd HH:mm:ss"; ids with no row are dropped.
                List<ImgInfo> tempList = new ArrayList<>();
                for (int i = 0; i < themeBean.pic.size(); i++) {
                    ImgInfo imgInfo = GreenDaoUtils.queryThemeTemplateById(themeBean.pic.get(i).getId(), simpleDateFormat_detail.format(currentDay));
                    if (imgInfo != null) {
                        tempList.add(imgInfo);
                    }
                }
                themeBean.pic.clear();
                themeBean.pic = tempList;
                List<ThemeMultipleItem> data = new ArrayList<>();
                themeBean.header.themeId = themeBean.themeId;
                // The first item is always the type-1 header, carrying the header and pic_info.
                data.add(new ThemeMultipleItem(1, themeBean.header, themeBean.pic_info));
                //判断是否有迪士尼限时活动
                if (SPFTopicUtils.getIpActivityStart() && SPFTopicUtils.getMickeyEnterTheme() && themeBean.header.themeId.equals("topic_miqi")) {
                    ThemeBean.Link link = new ThemeBean.Link();
                    link.leftIcon = "http://cdn.example/paintbynumber/activity/IP_Mickey/IP_Mickey_page.png";
                    link.leftText = "限时有奖福利活动";
                    link.rightText = "立刻参与";
                    link.action = 1;
                    data.add(new ThemeMultipleItem(2, link, themeBean.themeId));
                }
                // Server links follow as type-2 items in the order received.
                for (final ThemeBean.Link link : themeBean.link) {
                    data.add(new ThemeMultipleItem(2, link, themeBean.themeId));
                }
                // A single type-4 item precedes the images, holding pic_type, pic_info and the
                // header's isEnd flag.
                data.add(new ThemeMultipleItem(4, themeBean.pic_type, themeBean.pic_info,themeBean.header.isEnd));
                // Images are looked up again by name under "type_theme"; names with no row are
                // skipped.
                if (themeBean.pic != null && themeBean.pic.size() > 0) {
                    for (int j = 0; j < themeBean.pic.size(); j++) {
                        ImgInfo imgInfo = GreenDaoUtils.queryTemplate(themeBean.pic.get(j).getName(), "type_theme");
                        if (imgInfo != null) {
                            // With a theme ratio, every image becomes type 9 with that ratio, and
                            // shape is ignored.
                            if (ipTop > 0) {
                                ThemeMultipleItem myMultipleItem = new ThemeMultipleItem(9, imgInfo);
                                myMultipleItem.aspectRatio = ipTop;
                                data.add(myMultipleItem);
                            } else {

                                // Otherwise shape picks the type: A_0 → 5, A_1 or A_2 → 6, B_0 →
                                // 7, B_1 or B_2 → 8; any other shape adds no item.
                                if ("A_0".equals(imgInfo.getShape())) {
                                    data.add(new ThemeMultipleItem(5, imgInfo));
                                }

                                if ("A_1".equals(imgInfo.getShape()) || "A_2".equals(imgInfo.getShape())) {
                                    data.add(new ThemeMultipleItem(6, imgInfo));
                                }

                                if ("B_0".equals(imgInfo.getShape())) {
                                    data.add(new ThemeMultipleItem(7, imgInfo));
                                }

                                if ("B_1".equals(imgInfo.getShape()) || "B_2".equals(imgInfo.getShape())) {
                                    data.add(new ThemeMultipleItem(8, imgInfo));
                                }
                            }
                        }
                    }
                }
                return data;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<ThemeMultipleItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<ThemeMultipleItem> data) {
                // Duration is whole seconds by integer division, e.g. 2,750 ms reports "2".
                long interval = System.currentTimeMillis() - start;
                long seconds = interval / 1000;
                EventUtils.recordThinkDataEvent(Utils.getApp(), "network_success", "resource", "theme_detail", "duration", String.valueOf(seconds));
                if (callBack != null) {
                    callBack.onSuccess(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                EventUtils.recordThinkDataEvent(Utils.getApp(), "network_failure", "reason", e.getMessage(), "resource", "theme_detail");
                if (callBack != null) {
                    callBack.onFail();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Parses a date string with the given formatter to epoch milliseconds, returning 0 when it
     * cannot be parsed.
     */
    private long dataToLong(SimpleDateFormat simpleDateFormat, String data) {
        long currentDay = 0;
        try {
            currentDay = simpleDateFormat.parse(data).getTime();
        } catch (ParseException e) {
            currentDay = 0;
            e.printStackTrace();
        }
        return currentDay;
    }

    /**
     * Checks a theme id against the purchased-theme list stored in preferences as a JSON string
     * array; a null or empty id or an empty stored value gives false.
     */
    private boolean isPurchasedTheme(String themeId) {
        if (themeId == null || themeId.isEmpty()) {
            return false;
        }
        String purchasedThemeJson = SPFUtils.getPurchasedThemeJson(Utils.getApp());
        if (purchasedThemeJson == null || purchasedThemeJson.isEmpty()) {
            return false;
        }
        // The list is parsed from JSON on every call and scanned in order until an exact match.
        List<String> purchasedThemes = new Gson().fromJson(purchasedThemeJson, new TypeToken<List<String>>() {
        }.getType());
        for (int i = 0; i < purchasedThemes.size(); i++) {
            if (themeId.equals(purchasedThemes.get(i))) {
                return true;
            }
        }
        return false;
    }
}
