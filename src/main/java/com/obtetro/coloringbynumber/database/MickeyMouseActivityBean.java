package com.obtetro.coloringbynumber.database;

/**
 * The Mickey activity switches of the remote configuration (JSON).
 */
public class MickeyMouseActivityBean {

    public boolean mickey_start;
    public boolean mickey_enter_float;
    public boolean mickey_enter_theme;
    public boolean mickey_enter_pop;
    public String mickey_enter_pop_img;
    public String mickey_shop;
    public boolean mickey_enter_shop;
}
