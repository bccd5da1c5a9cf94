package com.obtetro.coloringbynumber.database;

/**
 * Payload of event 1021: a story picture was painted, so the story banner of that role refreshes.
 */
public class StoryBannerRefreshBean {

    public String themeId;
    public String roleItemName;

    public StoryBannerRefreshBean(String themeId, String roleItemName) {
        this.themeId = themeId;
        this.roleItemName = roleItemName;
    }
}
