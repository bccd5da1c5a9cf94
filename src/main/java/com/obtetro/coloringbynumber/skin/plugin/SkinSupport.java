package com.obtetro.coloringbynumber.skin.plugin;

import java.lang.reflect.InvocationTargetException;


// The first commit's @y (kotlin.Metadata) is left off: kotlinc can't see a Java class that
// carries it, and SkinHelper.kt uses this one.
public interface SkinSupport {
    void applySkin() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

    void restore();
}
