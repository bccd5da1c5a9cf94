// Stand-in for the Huawei HMS ads request parameters: carries nothing.
package com.huawei.hms.ads;

public class AdParam {

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
