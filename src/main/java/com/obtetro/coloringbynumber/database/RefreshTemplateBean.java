package com.obtetro.coloringbynumber.database;

/**
 * The templates refreshed since a timestamp (JSON).
 */
public class RefreshTemplateBean {
}
