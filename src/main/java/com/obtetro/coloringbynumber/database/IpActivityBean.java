package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * The Mickey activity page (JSON): header links, share picture and the levels.
 */
public class IpActivityBean {

    public String header_left_theme;
    public String header_right_shop;
    public String share_pic_url;
    public List<IpActivityLevelBean> item_list;
}
