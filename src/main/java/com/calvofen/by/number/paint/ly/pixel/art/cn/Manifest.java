/*
 * Exposes one permission name string as a constant, nested under a permission class.
 */
package com.calvofen.by.number.paint.ly.pixel.art.cn;

public final class Manifest {
    public static final class permission {
        public static final String KW_SDK_BROADCAST
                = "com.calvofen.by.number.paint.ly.pixel.art.cn.permission.KW_SDK_BROADCAST";
    }
}
