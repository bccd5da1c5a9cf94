package com.obtetro.coloringbynumber.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Timeout in milliseconds for one Retrofit method; OkHttpTools.AppTimeOutInterceptor reads it at
 * run time. 0 or less keeps the client defaults.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface UrlTimeOut {

    int timeOut() default 0;
}
