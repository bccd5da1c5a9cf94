package com.obtetro.coloringbynumber.database;

/**
 * The texts of the permission popup (JSON).
 */
public class PermissionConfig {
}
