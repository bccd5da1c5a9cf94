package com.obtetro.coloringbynumber.database;

/**
 * A task of a Mickey activity level (JSON); task_type 101 use tools, 102 finish a theme, 103 share,
 * 104 open the shop, 105 log in on days. status: 0 open, 1 done, 2 reward claimed.
 */
public class IpActivityTaskBean {

    public String task_id;
    public String task_name;
    public String task_type;
    public String tool_num;
    public String theme_id;
    public String theme_url;
    public String theme_finish_num;
    public String share_type;
    public String share_url;
    public String action_type;
    public String shop_url;
    public String login_day;
    public IpActivityRewardBean reward;
    public boolean lock = true;
    public int status;
}
