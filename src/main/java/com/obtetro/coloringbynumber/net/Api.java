/*
 * Hands callers the ApiService that ApiClient supplies, unchanged.
 */
package com.obtetro.coloringbynumber.net;

import api.ApiClient;

public class Api {

    public static ApiService getApiService() {
        return ApiClient.getApiService();
    }
}
