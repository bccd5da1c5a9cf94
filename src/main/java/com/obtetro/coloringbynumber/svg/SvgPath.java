package com.obtetro.coloringbynumber.svg;

import android.graphics.RectF;
import android.text.TextPaint;

/**
 * A colour shape of the tutorial's picture, under the tutorial view's names: its id is its index
 * among the colour shapes, its number the colour to paint it with, and its label the number's
 * box and paint, in tenths of a picture unit.
 */
public class SvgPath extends svg.SvgPath {

    public SvgPath() {
    }

    /**
     * A copy of a parsed shape; the path objects are shared.
     */
    public SvgPath(SvgPathWrapper source) {
        path = source.path;
        originalPath = source.originalPath;
        pathId = source.pathId;
        dbMarkId = source.dbMarkId;
        fillColor = source.fillColor;
        isFillColor = source.isFillColor;
        isErrorBlock = source.isErrorBlock;
        patternName = source.patternName;
        mRegion = source.mRegion;
        textPaint = source.textPaint;
        textRectF = source.textRectF;
        textSize = source.textSize;
        textBounds = source.textBounds;
        isAnim = source.isAnim;
        bonusRectF = source.bonusRectF;
        displayTextSize = source.displayTextSize;
    }

    public int getId() {
        return getDbMarkId();
    }

    public int getNumber() {
        return getPathId();
    }

    public RectF getBounds() {
        return getBonusRectF();
    }

    public void setBounds(RectF bounds) {
        setBonusRectF(bounds);
    }

    public TextPaint getLabelPaint() {
        return getTextPaint();
    }

    public RectF getLabelRect() {
        return getTextRectF();
    }

    public float getLabelX() {
        return textBounds == null ? 0F : textBounds.left;
    }

    /**
     * The label's baseline.
     */
    public float getLabelY() {
        return textBounds == null ? 0F : textBounds.top;
    }

    /**
     * A shape without a label box shows no number.
     */
    public boolean isLabelHidden() {
        return textPaint == null || textBounds == null;
    }

    public void setHighlighted(boolean highlighted) {
        setAnim(highlighted);
    }
}
