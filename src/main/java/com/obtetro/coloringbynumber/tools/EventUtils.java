/*
 * Builds analytics events from a name, loose parameters and shared static context, and writes each
 * one as a single debug line under the EventUtils tag. Many public methods are alternative names
 * that forward to a few cores: log for events, logProperty for user properties, buildParams and
 * buildWorkParams for picture parameters, logVoicePlay, logPurchase and the reward helpers.
 * Callers set the static fields (click position, page source, purchase source and the picture
 * names) before an event, and later events read them when they are built. None of the methods read
 * their Context argument.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.util.Log;

import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.pay.PurchaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics of the app. Events, user properties and their parameters are written to the log only;
 * no analytics service receives them.
 */
public class EventUtils {

    /**
     * The one tag for every line written here, events and user properties alike.
     */
    private static final String TAG = "EventUtils";

    /**
     * Where a picture was tapped: the template lists or the user's works.
     */
    public enum ClickPosition {
        /**
         * buildParams writes the constant's name() as click_position, so renaming a constant
         * changes the logged value.
         */
        TEMPLATE,
        USER_WORK
    }

    /**
     * Which entry opened the purchase popup.
     */
    public enum PurchaseSource {
        /**
         * logPurchase logs the constant through its toString, which gives its name, e.g. source
         * STORE.
         */
        BANNER,
        PIC,
        STORE,
        THEME,
        THEME_WINDOW
    }

    // Context of the next events: the current page, how the editor was entered, the picture and
    // the banner last tapped, and what opened the purchase popup.
    public static String pageSource;
    public static String enterSource;
    /**
     * setClickPosition and refreshClickState overwrite this; after a work is tapped it holds the
     * work's SVG file name, not a picture name.
     */
    public static String picName;
    /**
     * Read only by logPurchase, as pic_name, and only when a PurchaseBean is given.
     */
    public static String purchasePicName;
    public static String bannerId;
    /**
     * Logged with every purchase event, even when there is no PurchaseBean; while it is null it
     * logs as the text null.
     */
    public static PurchaseSource purchaseSource;
    /**
     * Stays set after an event, so every later buildParams call includes it until a caller changes
     * it.
     */
    public static ClickPosition clickPosition;

    /**
     * Joins the event name and each parameter with single spaces, using each parameter's toString,
     * then adds page=pageSource when a page is set. A JSONObject parameter prints as its JSON
     * text, e.g. tap_pic {"pic_name":"cat","pic_id":5} page=home. A null varargs array adds no
     * parameters.
     */
    private static void log(String event, Object... params) {
        StringBuilder sb = new StringBuilder(event);
        if (params != null) {
            for (Object param : params) {
                sb.append(' ').append(param);
            }
        }
        // pageSource is read when the line is written, so it names the page current at logging
        // time, not at the time the parameters were built.
        if (pageSource != null) {
            sb.append(" page=").append(pageSource);
        }
        Log.d(TAG, sb.toString());
    }

    /**
     * User properties skip log, so they never carry the page suffix.
     */
    private static void logProperty(String name, Object value) {
        Log.d(TAG, "user_property " + name + "=" + value);
    }

    /**
     * Puts key/value pairs into params; a trailing key without a value is dropped.
     */
    private static JSONObject putPairs(JSONObject params, Object... keyValues) {
        // Steps by two, so a list of three items (k1, v1, k2) puts only k1. If one put fails, for
        // example with a NaN or infinite double, that pair is skipped and the rest are still put.
        // A null value removes the key instead of storing null.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            try {
                params.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            } catch (JSONException ignored) {
            }
        }
        return params;
    }

    // ---- parameters of a picture or a work ----

    /**
     * The picture's name, id, category and sale type, then the given key/value pairs.
     */
    public static JSONObject buildParams(ImgInfo info, Object... keyValues) {
        JSONObject params = new JSONObject();
        // With a null info the result holds only click_position, if set, and the caller's pairs.
        if (info != null) {
            putPairs(params, "pic_name", info.getName(), "pic_id", info.getId(),
                    "category", info.getCategoryName(), "sale_type", info.getSaleType(),
                    "enter_location", info.getEnterLocation());
        }
        // Written as the constant's name, e.g. USER_WORK.
        if (clickPosition != null) {
            putPairs(params, "click_position", clickPosition.name());
        }
        // The caller's pairs go in last, so a caller key such as pic_name or click_position
        // replaces the value put above.
        return putPairs(params, keyValues);
    }

    /**
     * This method, buildPicParams and the one-argument forms below all give the result of
     * buildParams; the one-argument forms add no caller pairs.
     */
    public static JSONObject buildEventParams(ImgInfo info, Object... keyValues) {
        return buildParams(info, keyValues);
    }

    public static JSONObject buildPicParams(ImgInfo info, Object... keyValues) {
        return buildParams(info, keyValues);
    }

    public static JSONObject buildTemplateParams(ImgInfo info) {
        return buildParams(info);
    }

    public static JSONObject assembleTemplateProperty(ImgInfo info) {
        return buildParams(info);
    }

    public static JSONObject getImgParams(ImgInfo info) {
        return buildParams(info);
    }

    public static JSONObject getImageParams(ImgInfo info) {
        return buildParams(info);
    }

    public static JSONObject getImgInfoParams(ImgInfo info) {
        return buildParams(info);
    }

    public static JSONObject getPicParams(ImgInfo info) {
        return buildParams(info);
    }

    /**
     * A work's file name, template id and progress; isFinished tells which list it was tapped in.
     */
    public static JSONObject buildWorkParams(UserWork work, boolean isFinished) {
        JSONObject params = new JSONObject();
        if (work != null) {
            putPairs(params, "pic_name", work.getSvgFileName(), "pic_id", work.getImgInfoId(),
                    "pic_progress", work.getPaintProgress());
        }
        // is_finished is put even when work is null, so the result always holds at least that key.
        return putPairs(params, "is_finished", isFinished);
    }

    public static JSONObject assembleUserPicProperty(UserWork work, boolean isFinished) {
        return buildWorkParams(work, isFinished);
    }

    // ---- where a picture was tapped ----

    public static void setClickPosition(ImgInfo info, ClickPosition position) {
        // Only stores shared state; nothing is logged until a later event reads it.
        clickPosition = position;
        // A null info keeps the previous picName.
        if (info != null) {
            picName = info.getName();
        }
    }

    public static void refreshClickState(ImgInfo info, ClickPosition position) {
        setClickPosition(info, position);
    }

    /**
     * Same as setClickPosition, except that picName becomes the work's SVG file name.
     */
    public static void refreshClickState(UserWork work, ClickPosition position) {
        clickPosition = position;
        if (work != null) {
            picName = work.getSvgFileName();
        }
    }

    public static void logTemplateClick(ImgInfo info, ClickPosition position) {
        // The position is stored first so that buildParams includes it in this same tap_pic event.
        setClickPosition(info, position);
        log("tap_pic", buildParams(info));
    }

    // ---- events ----

    public static void logEvent(Context context, String event, Object... params) {
        // This and the four methods after it differ only in name and all call log with the
        // parameters as given.
        log(event, params);
    }

    public static void onEvent(Context context, String event, Object... params) {
        log(event, params);
    }

    public static void sendEvent(Context context, String event, Object... params) {
        log(event, params);
    }

    public static void trackEvent(Context context, String event, Object... params) {
        log(event, params);
    }

    public static void recordThinkDataEvent(Context context, String event, Object... params) {
        log(event, params);
    }

    public static void logEventWithParams(Context context, String event, Object params) {
        // params arrives as one Object, so it is logged as a single item; a null here appears as
        // the text null.
        log(event, params);
    }

    public static void logEventWithValue(Context context, String event, Object value) {
        // The literal word value goes before the value, e.g. "level_done value 3"; the next two
        // methods write the same line.
        log(event, "value", value);
    }

    public static void sendEventWithValue(Context context, String event, Object value) {
        log(event, "value", value);
    }

    public static void trackEventValue(Context context, String event, Object value) {
        log(event, "value", value);
    }

    public static void logCountEvent(Context context, String event, Object count) {
        // Same shape as the value events, with the word count before the number.
        log(event, "count", count);
    }

    /**
     * Login steps: start, then end with the result.
     */
    public static void logLoginStep(Context context, String event, String type, String result) {
        log(event, "type", type, "result", result);
    }

    public static void logExitEvent(Context context, String location) {
        log("exit_app", "location", location);
    }

    public static void logAdPlacement(Context context, String location) {
        log("interstitial_placement", "location", location);
    }

    public static void logInterstitialChance(Context context, String location) {
        log("interstitial_chance", "location", location);
    }

    public static void logGetHint(Context context, String source) {
        log("get_hint", "source", source);
    }

    public static void logHintSource(Context context, String source) {
        log("hint_source", "source", source);
    }

    public static void logPicFinishDuration(int seconds, String enterLocation) {
        // The seconds are logged as given; nothing here converts them.
        log("pic_finish_duration", "play_duration", seconds, "enter_location", enterLocation);
    }

    public static void reportPicFinishedCount(int count) {
        // Recorded as a user property rather than an event, so no page suffix is added.
        logProperty("pic_finished", count);
    }

    public static void reportFinish() {
        log("finish_pic_report");
    }

    public static void trackStartupComplete() {
        log("startup_complete");
    }

    public static void trackEditAction(Context context, ImgInfo info, int buttonId, String action) {
        // The picture's fields come first, then button and action; buttonId is logged as the raw
        // int.
        log("edit_action", buildParams(info, "button", buttonId, "action", action));
    }

    public static void recordSocialEditEvent(Context context, ImgInfo info) {
        log("social_edit", buildParams(info));
    }

    // ---- voice clips ----

    public static void logVoicePlay(Context context, ImgInfo info, int index, String location) {
        // logVoiceEvent, logAudioEvent, recordAudioEvent and trackVoicePlay all end up here.
        log("voice_play", buildParams(info, "voice_index", index, "location", location));
    }

    public static void logVoiceEvent(Context context, ImgInfo info, int index, String location) {
        logVoicePlay(context, info, index, location);
    }

    public static void logAudioEvent(Context context, ImgInfo info, int index, String location) {
        logVoicePlay(context, info, index, location);
    }

    public static void recordAudioEvent(Context context, ImgInfo info, int index, String location) {
        logVoicePlay(context, info, index, location);
    }

    public static void trackVoicePlay(Context context, ImgInfo info, int index, String location) {
        logVoicePlay(context, info, index, location);
    }

    // ---- purchases ----

    public static void logPurchase(Context context, String event, PurchaseBean purchase) {
        // With no bean only the source is logged; purchasePicName is left out.
        if (purchase == null) {
            log(event, "source", purchaseSource);
        } else {
            // price is the real price charged, not the struck-through total.
            log(event, "sku", purchase.getPurchaseSku(), "price", purchase.getPurchaseRealPrice(),
                    "theme", purchase.getThemeName(), "source", purchaseSource, "pic_name", purchasePicName);
        }
    }

    public static void logPurchaseEvent(Context context, String event, PurchaseBean purchase) {
        logPurchase(context, event, purchase);
    }

    public static void trackPurchase(Context context, String event, PurchaseBean purchase) {
        logPurchase(context, event, purchase);
    }

    // ---- reward videos and interstitials ----

    public static void logRewardRequest(Context context, String placement) {
        log("reward_request", "placement", placement);
    }

    public static void logRewardClick(Context context, String placement) {
        log("reward_click", "placement", placement);
    }

    public static void logRewardButtonClick(Context context, String placement) {
        logRewardClick(context, placement);
    }

    public static void logRewardChance(Context context, String placement) {
        log("reward_chance", "placement", placement);
    }

    public static void logRewardShown(Context context) {
        // The form without a placement logs reward_shown on its own; logRewardVideoShow and
        // trackRewardShow use it, and trackRewardImpression uses the placement form.
        log("reward_shown");
    }

    public static void logRewardShown(Context context, String placement) {
        log("reward_shown", "placement", placement);
    }

    public static void logRewardVideoShow(Context context) {
        logRewardShown(context);
    }

    public static void logRewardClose(Context context, String placement) {
        // logRewardVideoClose, logRewardVideoEnd and trackRewardEnd all write this same
        // reward_close line.
        log("reward_close", "placement", placement);
    }

    public static void logRewardVideoClose(Context context, String placement) {
        logRewardClose(context, placement);
    }

    public static void logRewardVideoEnd(Context context, String placement) {
        logRewardClose(context, placement);
    }

    public static void logRewardComplete(Context context, String placement) {
        // logRewardVideoComplete, logRewardVideoReward and trackRewardComplete all write this same
        // reward_complete line.
        log("reward_complete", "placement", placement);
    }

    public static void logRewardVideoComplete(Context context, String placement) {
        logRewardComplete(context, placement);
    }

    public static void logRewardVideoReward(Context context, String placement) {
        logRewardComplete(context, placement);
    }

    public static void logRewardWatched(Context context) {
        log("reward_watched");
    }

    public static void trackRewardTrigger(Context context, String placement) {
        log("reward_trigger", "placement", placement);
    }

    public static void trackRewardRequest(Context context) {
        // The bare form logs reward_request without a placement; the overload below adds one
        // through logRewardRequest.
        log("reward_request");
    }

    public static void trackRewardRequest(Context context, String placement) {
        logRewardRequest(context, placement);
    }

    public static void trackRewardRequestSuccess(Context context) {
        log("reward_request_success");
    }

    public static void trackRewardRequestFailed(Context context, String message) {
        log("reward_request_failed", "message", message);
    }

    public static void trackRewardPlay(Context context) {
        log("reward_play");
    }

    public static void trackRewardShow(Context context) {
        logRewardShown(context);
    }

    public static void trackRewardImpression(Context context, String placement) {
        logRewardShown(context, placement);
    }

    public static void trackRewardCallBack(Context context, String placement) {
        log("reward_callback", "placement", placement);
    }

    public static void trackRewardEnd(Context context, String placement) {
        logRewardClose(context, placement);
    }

    public static void trackRewardComplete(Context context, String placement) {
        logRewardComplete(context, placement);
    }

    public static void trackInterstitialRequest(Context context) {
        log("interstitial_request");
    }

    public static void trackInterstitialRequestSuccess(Context context) {
        log("interstitial_request_success");
    }

    public static void trackInterstitialRequestFailed(Context context, String message) {
        log("interstitial_request_failed", "message", message);
    }

    public static void trackInterstitialImpression(Context context) {
        log("interstitial_impression");
    }

    // ---- user properties ----

    public static void setUserProperty(Context context, String name, Object value) {
        // All four user-property methods go to logProperty and write the same line.
        logProperty(name, value);
    }

    public static void recordThinkDataUserProperty(Context context, String name, Object value) {
        logProperty(name, value);
    }

    public static void trackUserProperty(Context context, String name, Object value) {
        logProperty(name, value);
    }

    public static void logUserProperty(Context context, String name, Object value) {
        logProperty(name, value);
    }
}
