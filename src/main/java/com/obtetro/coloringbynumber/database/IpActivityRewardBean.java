package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * A reward of the Mickey activity (JSON): reward_type 100 tools, 101 free themes, and the free days
 * of ads and skins.
 */
public class IpActivityRewardBean {

    public String reward_type;
    public String tool_num;
    public List<String> theme_list;
    public String theme_free_time;
    public String no_ad_time;
    public String skin_free_time;
    public int rewardNum;
}
