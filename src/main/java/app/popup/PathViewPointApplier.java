/*
 * RxJava mapping function that applies the incoming PaintInfo to the path view at a fixed point,
 * then returns the same PaintInfo unchanged. Input that is not a PaintInfo throws
 * ClassCastException.
 */
package app.popup;

import android.graphics.PointF;

import com.obtetro.coloringbynumber.database.PaintInfo;
import com.obtetro.coloringbynumber.view.PathViewPro;

import io.reactivex.functions.Function;

/**
 * 将涂色信息应用到指定点，并原样返回该信息
 */
public final class PathViewPointApplier implements Function {
    public final PathViewPro pathView;
    public final PointF pointF;

    public PathViewPointApplier(PathViewPro pathView, PointF pointF) {
        this.pathView = pathView;
        this.pointF = pointF;
    }

    @Override
    public final Object apply(Object paintInfo) {
        PaintInfo info = (PaintInfo) paintInfo;
        pathView.applyPaintAt(pointF, info);
        return info;
    }
}
