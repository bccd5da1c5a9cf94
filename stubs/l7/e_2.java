// Stand-in for the JD ads init config (scrambled SDK name kept as callers use it). Builder b_2:
// b = app id, c = privacy controller, d = debug flag, a = build; the stand-in needs none of them.
package l7;

public class e_2 {

    public static class b_2 {

        public b_2 b(String appId) {
            return this;
        }

        public b_2 c(u8.a_2 controller) {
            return this;
        }

        public b_2 d(boolean debug) {
            return this;
        }

        public e_2 a() {
            return new e_2();
        }
    }
}
