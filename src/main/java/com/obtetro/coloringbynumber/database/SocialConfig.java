package com.obtetro.coloringbynumber.database;

/**
 * The community configuration of the remote configuration (JSON).
 */
public class SocialConfig {

    public boolean showSocialBanner;
    public boolean showShareBtn;
    public boolean showStoryAndThemeShareBtn;
    public int ratio;
    public int resumeAllUser;
}
