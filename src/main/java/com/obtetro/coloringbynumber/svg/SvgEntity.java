/*
 * Holds one parsed coloring picture: its block, line and decoration shapes, its palette entries,
 * an integer-to-integer count map, and the picture's size, offset, opacity and texture flag. The
 * list and map setters append to the collections that already exist instead of replacing them. The
 * block setter also renumbers each incoming wrapper's dbMarkId. release() empties every collection
 * in place, so the same instance can be filled again afterwards.
 */
package com.obtetro.coloringbynumber.svg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SvgEntity implements Cloneable {

    /**
     * Each wrapper added through setSvgBlockPathWrapperList has had its dbMarkId set to its index
     * within the batch it arrived in.
     */
    public List<SvgPathWrapper> svgBlockPathWrapperList = new ArrayList<>();
    public List<SvgPathWrapper> svgLinePathWrapperList = new ArrayList<>();
    public List<SvgPathWrapper> svgDecorationPathWrapperList = new ArrayList<>();
    public List<SvgColorInfo> mSvgColorInfoList = new ArrayList<>();
    /**
     * Filled only by putAll in setSvgWrapperCountMap and emptied by release; keys and values are
     * used as given.
     */
    public HashMap<Integer, Integer> mSvgWrapperCountMap = new HashMap<>();
    public int width;
    public int height;
    public int startX;
    public int startY;
    public float opacity;

    public boolean isTexture;

    /**
     * Ignores a null varargs array and any null list inside it, and clears each list in place, so
     * code holding a reference to one of these lists sees it become empty.
     */
    private void clearList(List... lists) {
        if (lists != null) {
            for (List list : lists) {
                if (list != null) {
                    list.clear();
                }
            }
        }
    }

    public int getHeight() {
        return height;
    }

    public float getOpacity() {
        return opacity;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public List<SvgPathWrapper> getSvgBlockPathWrapperList() {
        return svgBlockPathWrapperList;
    }

    public List<SvgColorInfo> getSvgColorInfoList() {
        return mSvgColorInfoList;
    }

    public List<SvgPathWrapper> getSvgDecorationPathWrapperList() {
        return svgDecorationPathWrapperList;
    }

    public List<SvgPathWrapper> getSvgLinePathWrapperList() {
        return svgLinePathWrapperList;
    }

    public HashMap<Integer, Integer> getSvgWrapperCountMap() {
        return mSvgWrapperCountMap;
    }

    public int getWidth() {
        return width;
    }

    public boolean isTexture() {
        return isTexture;
    }

    /**
     * Only the collections are cleared; width, height, start offset, opacity and the texture flag
     * keep their values.
     */
    public void release() {
        clearList(svgBlockPathWrapperList, svgLinePathWrapperList,
                svgDecorationPathWrapperList, mSvgColorInfoList);

        if (mSvgWrapperCountMap != null) {
            mSvgWrapperCountMap.clear();
        }
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setStartX(int x) {
        this.startX = x;
    }

    public void setStartY(int y) {
        this.startY = y;
    }

    /**
     * Mutates the caller's wrappers before appending them. Numbering restarts at 0 for every call,
     * so with 3 blocks already stored, adding 2 more gives them dbMarkId 0 and 1 even though they
     * sit at positions 3 and 4. A null argument throws at size().
     */
    public void setSvgBlockPathWrapperList(List<SvgPathWrapper> svgBlockPathWrapperList) {
        for (int i = 0; i < svgBlockPathWrapperList.size(); i++) {
            svgBlockPathWrapperList.get(i).setDbMarkId(i);
        }

        this.svgBlockPathWrapperList.addAll(svgBlockPathWrapperList);
    }

    /**
     * Appends; entries from earlier calls are kept.
     */
    public void setSvgColorInfoList(List<SvgColorInfo> svgColorInfoList) {
        mSvgColorInfoList.addAll(svgColorInfoList);
    }

    public void setSvgDecorationPathWrapperList(List<SvgPathWrapper> svgDecorationPathWrapperList) {
        this.svgDecorationPathWrapperList.addAll(svgDecorationPathWrapperList);
    }

    public void setSvgLinePathWrapperList(List<SvgPathWrapper> svgLinePathWrapperList) {
        this.svgLinePathWrapperList.addAll(svgLinePathWrapperList);
    }

    /**
     * Keys already present take the new value, and keys not in the argument are left as they were.
     */
    public void setSvgWrapperCountMap(HashMap<Integer, Integer> svgWrapperCountMap) {
        mSvgWrapperCountMap.putAll(svgWrapperCountMap);
    }

    public void setTexture(boolean texture) {
        isTexture = texture;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * One palette entry, either a plain color or a texture referenced by the parrent string, with
     * counters that are set from outside.
     */
    public static class SvgColorInfo {
        public int color;
        public int colorId;
        public int paintCount;
        public int totalCount;

        public boolean getisGiftTool() {
            return isGiftTool;
        }

        public void setGiftTool(boolean giftTool) {
            isGiftTool = giftTool;
        }

        public boolean isGiftTool;
        public int giftPosition;

        public String parrent;

        public boolean isTextureColor;

        /**
         * Plain-color entry: parrent stays null and the texture flag is false.
         */
        public SvgColorInfo(int color, int colorId) {
            this.color = color;
            this.colorId = colorId;
            isTextureColor = false;
        }

        /**
         * Texture entry: color stays 0 and the texture flag is true.
         */
        public SvgColorInfo(String paren, int colorId) {
            this.parrent = paren;
            this.colorId = colorId;
            isTextureColor = true;
        }


        public int getColor() {
            return color;
        }

        public int getColorId() {
            return colorId;
        }

        public boolean getIsTextureColor() {
            return isTextureColor;
        }

        public int getPaintCount() {
            return paintCount;
        }

        public String getParrent() {
            return parrent;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setPaintCount(int paintCount) {
            this.paintCount = paintCount;
        }

        public void setParrent(String parrent) {
            this.parrent = parrent;
        }


        /**
         * Changes only the flag, so it can be made to disagree with which of color or parrent was
         * actually set.
         */
        public void setTextureColor(boolean isTextureColor) {
            this.isTextureColor = isTextureColor;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }
    }
}
