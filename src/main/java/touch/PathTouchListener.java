package touch;

import android.graphics.PointF;

/**
 * What the editor's painting view reports to the editor.
 */
public interface PathTouchListener {

    /**
     * Regions were painted or cleared; the counts need checking.
     */
    void onPathStateChanged();

    /**
     * A long press on the palette item at the given index.
     */
    void onItemLongPress(int index);

    void onColorFilled(int color);

    /**
     * The voice bubble of a finished picture was tapped at the given point.
     */
    void onAudioBubble(PointF point);
}
