package svg;

import com.obtetro.coloringbynumber.svg.SvgEntity;
import com.obtetro.coloringbynumber.svg.SvgPathWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A parsed picture under the names SvgParser and the painting screen use for SvgEntity: the block
 * shapes to colour, the line art, the shadows, one entry per colour and the shape count per
 * colour. Theme, tinted and pattern pictures are its texture pictures.
 */
public class SvgDocument extends SvgEntity {

    /**
     * The colour shapes, in file order; each one's dbMarkId is its index here.
     */
    public List<SvgPathWrapper> getPaths() {
        return getSvgBlockPathWrapperList();
    }

    public List<SvgPathWrapper> getPathList() {
        return getSvgBlockPathWrapperList();
    }

    /**
     * One BlockEntry per colour, in colour-number order.
     */
    public List<SvgColorInfo> getBlocks() {
        return getSvgColorInfoList();
    }

    /**
     * Colour number to the count of its shapes.
     */
    public HashMap<Integer, Integer> getColorCountMap() {
        return getSvgWrapperCountMap();
    }

    public void setBlockPaths(List<? extends SvgPathWrapper> paths) {
        setSvgBlockPathWrapperList(new ArrayList<>(paths));
    }

    public void setLinePaths(List<? extends SvgPathWrapper> paths) {
        setSvgLinePathWrapperList(new ArrayList<>(paths));
    }

    public void setShadowPaths(List<? extends SvgPathWrapper> paths) {
        setSvgDecorationPathWrapperList(new ArrayList<>(paths));
    }

    public void setBlocks(List<? extends SvgColorInfo> blocks) {
        setSvgColorInfoList(new ArrayList<>(blocks));
    }

    public void setIndexCounts(HashMap<Integer, Integer> indexCounts) {
        setSvgWrapperCountMap(indexCounts);
    }

    public boolean isPatternEnabled() {
        return isTexture();
    }

    public void setTheme(boolean theme) {
        setTexture(theme);
    }

    public void setTinted(boolean tinted) {
        setTexture(tinted);
    }

    /**
     * The palette entry of one colour: its number, its colour or pattern name, how many shapes it
     * has and how many of them are painted.
     */
    public static class BlockEntry extends SvgColorInfo {

        public BlockEntry(int color, int colorId) {
            super(color, colorId);
        }

        public BlockEntry(String pattern, int colorId) {
            super(pattern, colorId);
        }

        public int getColorIndex() {
            return getColorId();
        }

        public int getBlockCount() {
            return getTotalCount();
        }

        public void setBlockCount(int count) {
            setTotalCount(count);
        }

        public int getPaintedCount() {
            return getPaintCount();
        }

        public void setPaintedCount(int count) {
            setPaintCount(count);
        }

        public void setFinishedCount(int count) {
            setPaintCount(count);
        }

        /**
         * A finished colour leaves the palette unless it carries the tool gift.
         */
        public boolean isRemovable() {
            return !getisGiftTool();
        }
    }
}
