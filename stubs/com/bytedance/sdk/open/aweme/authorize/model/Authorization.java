// Stand-in for the Douyin open SDK authorization model (the SDK can't be had here).
package com.bytedance.sdk.open.aweme.authorize.model;

public class Authorization {

    public static class Request {
        public String scope;
        /** Full class name of the caller's activity that receives the answer. */
        public String callerLocalEntry;
    }
}
