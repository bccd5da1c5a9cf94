// Stand-in for the JD ads location object (scrambled SDK name kept as callers use it).
package l7;

public class b_2 {
}
