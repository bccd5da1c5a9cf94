package com.obtetro.coloringbynumber.jsonBean;

/**
 * A role of a story (JSON): its picture name, and whether the user finished it.
 */
public class RoleItemsBean {

    public String name;
    public boolean isPicFinish;

    public String getName() {
        return name;
    }

    public void setIsPicFinish(boolean isPicFinish) {
        this.isPicFinish = isPicFinish;
    }
}
