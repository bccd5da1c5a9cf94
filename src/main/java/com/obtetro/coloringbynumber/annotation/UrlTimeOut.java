package com.obtetro.coloringbynumber.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Timeout in milliseconds for one Retrofit method; OkHttpTools.AppTimeOutInterceptor applies it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UrlTimeOut {
    int timeOut();
}
