package com.obtetro.coloringbynumber.database;

/**
 * One page of a paged server list (JSON).
 */
public class PagesBean<T> {
}
