package listener;

/**
 * The animation that removes a finished colour from the tutorial's palette.
 */
public interface ColorDragListener {

    void onAnimationStart();

    /**
     * index is the colour's place in the palette, pathId its number.
     */
    void onAnimationEnd(int index, int pathId);

    void onAnimationCancel();
}
