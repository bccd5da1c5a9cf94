package svg;

import com.obtetro.coloringbynumber.svg.SvgPathWrapper;

/**
 * One shape of a parsed picture, under the names SvgParser and the painting screen use for the
 * fields of SvgPathWrapper: the block index is the colour number shown in the shape, the id
 * attribute holds the label box, and a painted shape is one whose fill is shown.
 */
public class SvgPath extends SvgPathWrapper {

    /**
     * The 1-based colour number; with the label box already set it also sizes the label.
     */
    public void setBlockIndex(int index) {
        setPathId(index);
    }

    public int getColorId() {
        return getPathId();
    }

    public int getColorIndex() {
        return getPathId();
    }

    public int getColor() {
        return getFillColor();
    }

    /**
     * The SVG id of a block shape gives its label box as left_top_width_height; an id in another
     * form gives none.
     */
    public void setId(String id) {
        try {
            setTextRectF(id);
        } catch (RuntimeException e) {
            textRectF = null;
        }
    }

    public boolean isPainted() {
        return isFillColor();
    }

    public void setPainted(boolean painted) {
        setFillColor(painted);
    }

    public void setPattern(String pattern) {
        setPatternName(pattern);
    }

    public void setPoints(String points) {
        setPolygonPath(points);
    }

    public void setCircle(float cx, float cy, float r) {
        setCirclePath(cx, cy, r);
    }

    public void setRect(float x, float y, float width, float height) {
        setRectPath(x, y, width, height);
    }
}
