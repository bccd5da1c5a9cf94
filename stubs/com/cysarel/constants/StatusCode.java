// Stand-in for the native-ad SDK's status codes.
package com.cysarel.constants;

public class StatusCode {

    /** The payload is not for this kind of ad (app id / ad unit id mismatch). */
    public static final int KEY_ERROR = 1;
}
