package com.obtetro.coloringbynumber.svg;

import java.util.ArrayList;
import java.util.List;

/**
 * The tutorial's picture: a parsed svg.SvgDocument whose shapes, after prepare, are also held as
 * the tutorial's SvgPath and its colours as SvgDocument.SvgPath palette entries.
 */
public class SvgDocument extends svg.SvgDocument {

    private final List<com.obtetro.coloringbynumber.svg.SvgPath> paintPaths = new ArrayList<>();
    private final List<com.obtetro.coloringbynumber.svg.SvgPath> fillPaths = new ArrayList<>();
    private final List<com.obtetro.coloringbynumber.svg.SvgPath> outlinePaths = new ArrayList<>();
    private final List<SvgPath> colorItems = new ArrayList<>();

    /**
     * A colour of the tutorial's palette; its id is the colour number.
     */
    public static class SvgPath extends BlockEntry {

        SvgPath(SvgColorInfo source) {
            super(source.getColor(), source.getColorId());
            setParrent(source.getParrent());
            setTextureColor(source.getIsTextureColor());
        }

        public int getId() {
            return getColorId();
        }
    }

    /**
     * Builds the tutorial's lists from the parsed ones. keepPainted: keep the painted state the
     * shapes have; otherwise every shape starts unpainted.
     */
    public void prepare(boolean keepPainted) {
        paintPaths.clear();
        fillPaths.clear();
        outlinePaths.clear();
        colorItems.clear();
        for (SvgPathWrapper path : getSvgBlockPathWrapperList()) {
            com.obtetro.coloringbynumber.svg.SvgPath copy = new com.obtetro.coloringbynumber.svg.SvgPath(path);
            if (!keepPainted) {
                copy.setPainted(false);
            }
            paintPaths.add(copy);
        }
        for (SvgPathWrapper path : getSvgDecorationPathWrapperList()) {
            fillPaths.add(new com.obtetro.coloringbynumber.svg.SvgPath(path));
        }
        for (SvgPathWrapper path : getSvgLinePathWrapperList()) {
            outlinePaths.add(new com.obtetro.coloringbynumber.svg.SvgPath(path));
        }
        for (SvgColorInfo info : getSvgColorInfoList()) {
            colorItems.add(new SvgPath(info));
        }
    }

    /**
     * The colour shapes to paint.
     */
    public List<com.obtetro.coloringbynumber.svg.SvgPath> getPaintPaths() {
        return paintPaths;
    }

    public List<com.obtetro.coloringbynumber.svg.SvgPath> getShapes() {
        return paintPaths;
    }

    /**
     * The shadow shapes, drawn in their own colours over the painting.
     */
    public List<com.obtetro.coloringbynumber.svg.SvgPath> getFillPaths() {
        return fillPaths;
    }

    /**
     * The line art.
     */
    public List<com.obtetro.coloringbynumber.svg.SvgPath> getOutlinePaths() {
        return outlinePaths;
    }

    public List<SvgPath> getColorItems() {
        return colorItems;
    }

    public boolean isColorTexture() {
        return isTexture();
    }

    @Override
    public void release() {
        super.release();
        paintPaths.clear();
        fillPaths.clear();
        outlinePaths.clear();
        colorItems.clear();
    }
}
