// Stand-in for the Yumi ads error (the SDK can't be had here).
package com.yumi.android.sdk.ads.publish;

public class AdError {
}
