// Stand-in for the native-ad SDK's ad payload: the fields of one ad, read from its JSON.
package com.cysarel.model;

import org.json.JSONObject;

public class AdPayload {

    private final JSONObject json;
    private String sessionId;

    public AdPayload(JSONObject json) {
        this.json = json;
    }

    public String getRawPayload() {
        return json.toString();
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isNativeAd() {
        return "native".equals(json.optString("type"));
    }

    public boolean isNativeExpressAd() {
        return "express".equals(json.optString("type"));
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getActionText() {
        return json.optString("actionText");
    }

    public String getIconUrl() {
        return json.optString("iconUrl");
    }

    public String getMainImageUrl() {
        return json.optString("mainImageUrl");
    }

    public String getVideoUrl() {
        return json.optString("videoUrl");
    }

    public String getHtml() {
        return json.optString("html");
    }

    public Double getRatio() {
        return json.optDouble("ratio", 0);
    }

    public String getImpressionUrl() {
        return json.optString("impressionUrl");
    }

    public String getClickTrackingUrl() {
        return json.optString("clickTrackingUrl");
    }

    public String getLandingPageUrl() {
        return json.optString("landingPageUrl");
    }

    public String getPlayableId() {
        return json.optString("playableId");
    }

    public String getPlayableClickUrl() {
        return json.optString("playableClickUrl");
    }

    public boolean isDownloadApp() {
        return json.optBoolean("downloadApp");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getDownloadUrl() {
        return json.optString("downloadUrl");
    }

    public String getDownloadTrackingUrl() {
        return json.optString("downloadTrackingUrl");
    }

    public String getMarketUrl() {
        return json.optString("marketUrl");
    }
}
