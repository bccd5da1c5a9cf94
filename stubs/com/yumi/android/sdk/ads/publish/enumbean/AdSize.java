// Stand-in for the Yumi ads banner size.
package com.yumi.android.sdk.ads.publish.enumbean;

public enum AdSize {
    BANNER_SIZE_320X50
}
