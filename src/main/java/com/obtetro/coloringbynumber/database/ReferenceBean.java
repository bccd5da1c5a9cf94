package com.obtetro.coloringbynumber.database;

/**
 * The reference data of the template server (JSON).
 */
public class ReferenceBean {
}
