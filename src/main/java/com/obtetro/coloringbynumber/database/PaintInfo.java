package com.obtetro.coloringbynumber.database;

import android.graphics.PointF;

import java.util.List;

import svg.SvgPath;

/**
 * One tap on the painting: where it fell, the colour number selected then, and the shapes of that
 * colour it fills.
 */
public class PaintInfo {

    public List<SvgPath> paths;
    public int selectId;
    public PointF startPoint;

    public PaintInfo() {
    }
}
