package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * The bonus pictures (JSON).
 */
public class FeatureBean {

    public List<ImgInfo> listData;
}
