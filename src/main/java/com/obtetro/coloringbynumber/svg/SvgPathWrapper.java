/*
 * Describes one drawable shape of a picture. Its path can be built from circle, rectangle or
 * space-separated polygon data, or supplied directly, and it carries fill state, a region and a
 * number label. setTextRectF parses the label box and scales it by 10. setPathId then sizes a
 * TextPaint so the id's digits fit that box and records a baseline-anchored text rectangle.
 * Because of that dependency, setTextRectF must run before setPathId, or no paint or text bounds
 * are produced.
 */
package com.obtetro.coloringbynumber.svg;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextPaint;

public class SvgPathWrapper {
    /**
     * setPath stores the given object itself, while setOriginalPath stores a copy, so later edits
     * to the source path reach only path.
     */
    public Path path;
    public Path originalPath;
    public int pathId;
    public int dbMarkId;
    public int fillColor;
    public boolean isFillColor;
    public boolean isErrorBlock;
    public String patternName;
    public Region mRegion;
    public TextPaint textPaint;
    public RectF textRectF;
    public float textSize;
    public Rect textBounds;
    public boolean isAnim;
    public RectF bonusRectF;
    public float displayTextSize;

    public RectF getBonusRectF() {
        return bonusRectF;
    }

    public int getDbMarkId() {
        return dbMarkId;
    }

    public int getFillColor() {
        return fillColor;
    }

    public Path getOriginalPath() {
        return originalPath;
    }

    public Path getPath() {
        return path;
    }

    public int getPathId() {
        return pathId;
    }

    public String getPatternName() {
        return patternName;
    }

    public Region getRegion() {
        return mRegion;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public RectF getTextRectF() {
        return textRectF;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isAnim() {
        return isAnim;
    }

    public boolean isFillColor() {
        return isFillColor;
    }

    public void setAnim(boolean anim) {
        isAnim = anim;
    }

    public void setBonusRectF(RectF bonusRectF) {
        this.bonusRectF = bonusRectF;
    }

    /**
     * Discards any previous path and replaces it with a single clockwise circle.
     */
    public void setCirclePath(float x, float y, float radius) {
        this.path = new Path();
        this.path.addCircle(x, y, radius, Path.Direction.CW);
    }

    public void setDbMarkId(int dbMarkId) {
        this.dbMarkId = dbMarkId;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Copied with the Path copy constructor, so the caller may keep modifying orilPath.
     */
    public void setOriginalPath(Path orilPath) {
        this.originalPath = new Path(orilPath);
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setPathId(int pathId) {
        this.pathId = pathId;

        // Without a label box the id is stored but textPaint, textSize and textBounds keep their
        // previous values.
        if (textRectF != null){
            // 1. 初始化textPaint
            TextPaint textPaint = new TextPaint();
            this.textPaint = textPaint;
            // 2. 获取文字区域的宽度和高度
            float showTextWidth = textRectF.width();
            float showTextHeight = textRectF.height();
            // 5. 设置初始的字号大小 = (区域宽度和区域高度的最小值)/2
            textSize = Math.min(showTextWidth, showTextHeight) / (float) 2.0;
            textPaint.setTextSize(textSize);
            // 6. 设置字体的居中样式
            textPaint.setTextAlign(Paint.Align.CENTER);
            // 7. 获取需要显示的数字文本
            String showText = String.valueOf(pathId);
            // 8. 计算字符串的宽度
            float textWidth = textPaint.measureText(showText);
            // 9. 循环，设置合适的字体大小
            while (textWidth > Math.min(showTextWidth, showTextHeight)) {
                // 9.1. 直接设置TextSize为自减后的大小
                textSize = textSize - 1;
                // The size shrinks by 1 per pass until the digits are no wider than the shorter
                // side. Below 1 the paint is clamped to 1 while the field keeps the smaller value,
                // so starting at 2.5 the field ends at 0.5 with a paint size of 1.
                if (textSize < 1) {
                    textPaint.setTextSize(1);
                    break;
                }
                textPaint.setTextSize(textSize);
                textWidth = textPaint.measureText(showText);
            }

            // 10. 计算居中位置

            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Centers the text vertically by subtracting the metrics' midpoint from the box's
            // midpoint. With the box spanning 0 to 40 and metrics top -18, bottom 5, the baseline
            // is (40 + 0 - 5 + 18) / 2 = 26.5.
            float baseline = (textRectF.bottom + textRectF.top - fontMetrics.bottom - fontMetrics.top) / 2;// 获取baseline

            int x = (int) textRectF.centerX();
            int y = (int) baseline;

            Rect bounds = new Rect();

            textPaint.getTextBounds(showText, 0, showText.length(), bounds);

            this.textBounds = new Rect();
            // Anchored at the box's horizontal center and the baseline; only its width and height
            // come from the measured glyphs of the id string.
            this.textBounds.set(x, y, x + bounds.width(), y + bounds.height());
        }
    }

    public void setPatternName(String patternName) {
        this.patternName = patternName;
    }

    /**
     * Tokens alternate x and y. "0 0 10 0 10 10" gives a start at (0,0) and lines to (10,0) and
     * (10,10). The path is not closed. Doubled spaces yield empty tokens, which fail to parse.
     */
    public void setPolygonPath(String data) {
        this.path = new Path();
        String[] points = data.split(" ");
        if (points.length % 2 != 0) {
            throw new RuntimeException("the position not correct");
        } else {
            for (int i = 0; i < points.length / 2; i++) {
                if (this.path.isEmpty()) {
                    this.path.moveTo(Float.valueOf(points[2 * i]), Float.valueOf(points[2 * i + 1]));
                } else {
                    this.path.lineTo(Float.valueOf(points[2 * i]), Float.valueOf(points[2 * i + 1]));
                }
            }
        }
    }

    /**
     * Replaces the path with a clockwise rectangle given by its top-left corner and size.
     */
    public void setRectPath(float x, float y, float width, float height) {
        this.path = new Path();
        this.path.addRect(x, y, x + width, y + height, Path.Direction.CW);
    }

    public void setRegion(Region region) {
        this.mRegion = region;
    }

    /**
     * Expects "left_top_width_height", optionally with one leading underscore. "_1.5_2_3_4"
     * becomes the rectangle 15,20 to 45,60 after scaling by 10. Fewer than four parts throw an
     * index exception.
     */
    public void setTextRectF(String data) {
        this.textRectF = new RectF();

        if (data.startsWith("_")) {
            data = data.replaceFirst("_", "");
        }

        String[] temp = data.split("_");

        float left = Float.parseFloat(temp[0]);
        float top = Float.parseFloat(temp[1]);
        float width = Float.parseFloat(temp[2]);
        float height = Float.parseFloat(temp[3]);

        // 坐标放大10倍
        this.textRectF.set(left * 10, top * 10,
                (left + width) * 10, (top + height) * 10);

    }

    /**
     * Sets the fill flag only; the int overload of the same name sets the fill color.
     */
    public void setFillColor(boolean fillColor) {
        isFillColor = fillColor;
    }
}
