package listener;

/**
 * Taps on a colour of the tutorial's palette, by the number of its regions.
 */
public interface ColorClickListener {

    void onColorClick(int pathId);

    void onColorLongClick(int pathId);
}
