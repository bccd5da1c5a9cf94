// Stand-in for the JD ads SDK entry (scrambled SDK name kept as callers use it): b = SDK version,
// c = init, a no-op.
package l7;

import android.content.Context;

public class d_2 {

    public static String b() {
        return "stub";
    }

    public static void c(Context context, e_2 config) {
    }
}
