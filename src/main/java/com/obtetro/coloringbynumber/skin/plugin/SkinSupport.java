package com.obtetro.coloringbynumber.skin.plugin;

import java.lang.reflect.InvocationTargetException;

import m1.y;

@y(bv = {1, 0, 3}, d1 = "\u0000\u0012\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0000\n\u0002\u0010\u0002\n\u0002\b\u0002\bf\u0018\u00002\u00020\u0001J\b\u0010\u0002\u001a\u00020\u0003H&J\b\u0010\u0004\u001a\u00020\u0003H&\u00a8\u0006\u0005", d2 = {"Lcom/obtetro/coloringbynumber/skin/plugin/SkinSupport;",
        "", "applySkin", "", "restore", "app_yingyongbaoRelease"}, k = 1, mv = {1, 1, 16})
public interface SkinSupport {
    void applySkin() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

    void restore();
}
