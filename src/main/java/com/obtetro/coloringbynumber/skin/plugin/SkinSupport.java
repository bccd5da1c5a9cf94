package com.obtetro.coloringbynumber.skin.plugin;

import java.lang.reflect.InvocationTargetException;


public interface SkinSupport {
    void applySkin() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

    void restore();
}
