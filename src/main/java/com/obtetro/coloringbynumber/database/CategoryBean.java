package com.obtetro.coloringbynumber.database;

/**
 * The category object of a template in the server's JSON.
 */
public class CategoryBean {

    public String id;
    public String name;

    public CategoryBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
