// Stand-in for the JD ads placement parameters (the SDK can't be had here). The builder keeps the
// SDK's scrambled name b_2 and method names as the callers use them (j = placement id, k = size
// in dp, h = build); the stand-in's ads need none of the values.
package com.jd.ad.sdk.work;

public class JadPlacementParams {

    public static class b_2 {

        public b_2 j(String placementId) {
            return this;
        }

        public b_2 k(float width, float height) {
            return this;
        }

        public b_2 i(boolean value) {
            return this;
        }

        public b_2 l(int value) {
            return this;
        }

        public b_2 m(boolean value) {
            return this;
        }

        public b_2 n(float value) {
            return this;
        }

        public JadPlacementParams h() {
            return new JadPlacementParams();
        }
    }
}
