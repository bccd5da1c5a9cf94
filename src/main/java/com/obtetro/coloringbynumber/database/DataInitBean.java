package com.obtetro.coloringbynumber.database;

/**
 * The answer of the data init request: where the packed initial data is.
 */
public class DataInitBean {

    public String resourceUrl;

    public String getResourceUrl() {
        return resourceUrl;
    }
}
