// Stand-in for android-gif-drawable, whose native decoder can't load on a JVM: told when a loop
// of a GifDrawable ends.
package pl.droidsonroids.gif;

public interface AnimationListener {
    /** loopNumber counts the loops played so far, from 0. */
    void onAnimationCompleted(int loopNumber);
}
