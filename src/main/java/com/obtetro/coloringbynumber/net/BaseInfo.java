package com.obtetro.coloringbynumber.net;

/**
 * Payload of ApiService.getSvgList.
 */
public class BaseInfo {
}
