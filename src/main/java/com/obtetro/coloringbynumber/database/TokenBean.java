package com.obtetro.coloringbynumber.database;

/**
 * The anonymous token of the vote server (JSON).
 */
public class TokenBean {

    public String token;
}
