/*
 * Holds server and resource addresses as public static String fields that other code can read or
 * reassign.
 */
package com.obtetro.coloringbynumber.net;

public class NetUrlConfig {
    public static String base_url = "http://api.app.example/apisvr";

    public static String calendarUrl = "http://cdn.app.example/team/control/calendar.json";

    public static String discoverUrl = "http://resource.app.example/team/control/discover_second";

    public static String storyUrl = "http://cdn.app.example/resource/paintly/1001/story_cover_android.json";

    /**
     * Built from base_url once, when the class is initialized. Reassigning base_url later does not
     * change this field or the other derived ones: voteInfo, anonymousToken, bestWeekVote and
     * templateDataUrl.
     */
    public static String referenceUrl = base_url + "/api/core/security";

    public static String featureUrl = "http://cdn.app.example/paintbynumber/deeplink/facebook_deeplink.json";

    public static String logInUrl = "https://login.app.example/api/db";

    public static String linkDataMapUrl = "http://cdn.app.example/paintbynumber/deeplink/an_link_map.json";

    public static String bonusData = "http://cdn.app.example/paintbynumber/socialbonus/socialbonus.json";

    public static String voteInfo = base_url + "/api/material/vote";

    /**
     * anonymousToken sits directly under base_url without the /api segment, and bestWeekVote puts
     * /limit in front of /api.
     */
    public static String anonymousToken = base_url + "/login/binding";
    public static String bestWeekVote = base_url + "/limit/api/material/vote";

    public static String templateDataUrl = base_url + "/api/material/template";

    public static String toolConfig = "http://cdn.app.example/paintbynumber/abtest/toolVersionConfig.json";

    public static String SKIN_URL = "http://cdn.app.example/paintbynumber/skin/skin.json";
    public static String MICKEY_URL = "http://cdn.app.example/paintbynumber/activity/IP_Mickey/mickey.json";

}
