package callback;

/**
 * The finish animation of a colour in the editor's palette.
 */
public interface ColorAnimCallback {

    void onAnimStart();

    /**
     * progress out of max, as the animation runs.
     */
    void onProgress(int progress, int max);

    void onAnimEnd();
}
