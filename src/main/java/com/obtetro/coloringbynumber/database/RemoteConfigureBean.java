/*
 * Holds the parsed remote configuration as int switches, strings and nested beans. A field left
 * unset keeps its Java default of 0, false or null. The one exception is show_tool_gift_delay,
 * which starts at -1.
 */
package com.obtetro.coloringbynumber.database;

/**
 * The remote configuration (JSON): switches 0/1, texts and the nested configurations.
 */
public class RemoteConfigureBean {

    public int show_interstitial_in_for_new_user;
    public int show_h5_recommend_new;
    public String edit_redp_click_url;
    public String edit_redp_img_url;
    public int show_gdt_splash;
    public int edit_redp_show_time;
    public int show_inmobi_splash;
    public int startNewbiePic;
    public int editToolBrushTime;
    /** below 0 (absent) keeps the stored delay */
    public int show_tool_gift_delay = -1;
    public String qq_group;
    /**
     * The nested configurations are objects, so any that is not set is null and must be checked
     * before its fields are read.
     */
    public BestWeekConfig bestWeekConfigV2;
    public String socialbonus_enter_1;
    public String socialbonus_enter_2;
    public MickeyMouseActivityBean mickeyConfig;
    public PromotionBean promotionConfig;
    public AdTest adTest;
    public String skinIconUrl;
    public int pushDataIntervalTime;
    public int defaultSelBlockBg;
    public int colorNum;
    public int downLoadDYOmTime;
    public boolean showBonusFragment;
    public String tipsConfig;
    public SocialConfig communityConfigV2;
    public StoryPromotionConfig storyPromotionConfigV2;
}
