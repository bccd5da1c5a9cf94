package com.obtetro.coloringbynumber.database;

/**
 * The server envelope: code "6000" with data, or another code with msg.
 */
public class BaseResponse<T> {

    public String code;
    public String msg;
    public T data;
}
