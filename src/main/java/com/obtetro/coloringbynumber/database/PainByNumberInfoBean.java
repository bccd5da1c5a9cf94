/*
 * Holds a single row of tool counts, a finished-picture count and the date string of the last
 * download. Its getters and setters store values exactly as given, with no bounds, so a count
 * becomes whatever the caller computes, negative included.
 */
package com.obtetro.coloringbynumber.database;

/**
 * The user's tools and the last day the server data was fetched (table PAIN_BY_NUMBER_INFO_BEAN,
 * one row).
 */
public class PainByNumberInfoBean {

    /**
     * Boxed and without accessors, so it can be null and is read and written through the field
     * directly.
     */
    public Long id;
    public String downLoadNetDataDate;
    public int editHintCount;
    public int toolBrushCount;
    public int toolWandCount;
    public int finishTemplatePaintCount;

    public String getDownLoadNetDataDate() {
        return downLoadNetDataDate;
    }

    public void setDownLoadNetDataDate(String downLoadNetDataDate) {
        this.downLoadNetDataDate = downLoadNetDataDate;
    }

    public int getEditHintCount() {
        return editHintCount;
    }

    public void setEditHintCount(int editHintCount) {
        this.editHintCount = editHintCount;
    }

    public int getToolBrushCount() {
        return toolBrushCount;
    }

    public void setToolBrushCount(int toolBrushCount) {
        this.toolBrushCount = toolBrushCount;
    }

    public int getToolWandCount() {
        return toolWandCount;
    }

    public void setToolWandCount(int toolWandCount) {
        this.toolWandCount = toolWandCount;
    }

    public int getFinishTemplatePaintCount() {
        return finishTemplatePaintCount;
    }

    public void setFinishTemplatePaintCount(int finishTemplatePaintCount) {
        this.finishTemplatePaintCount = finishTemplatePaintCount;
    }
}
