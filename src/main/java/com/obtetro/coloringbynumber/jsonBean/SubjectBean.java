package com.obtetro.coloringbynumber.jsonBean;

/**
 * The subject page of the comments of a picture (JSON).
 */
public class SubjectBean {

    public String detail_url;
}
