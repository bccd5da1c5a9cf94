package listener;

/**
 * What the tutorial's painting view reports to the tutorial.
 */
public interface PaintListener {

    /**
     * A region of the given colour number was filled.
     */
    void onPaintColor(int colorIndex);

    void onPaintFinished(boolean finished);

    /**
     * Every region of the given colour is filled.
     */
    void onColorCompleted(int colorIndex);

    void onZoomStart();

    void onZoomEnd();

    /**
     * The view's name for a filled region; it is onPaintColor.
     */
    default void onPathPainted(int colorIndex) {
        onPaintColor(colorIndex);
    }
}
