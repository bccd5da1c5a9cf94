/*
 * Holds one saved work in a single changeable object: the region JSON, progress, a finished flag,
 * the paint time, and copies of template fields whose names and types match fields of ImgInfo.
 * Nothing here copies those values from an ImgInfo, so a caller building a work must set each one
 * itself. Accessors cover only some fields; the rest are read or written directly.
 */
package com.obtetro.coloringbynumber.database;

/**
 * A user's work on one template (table USER_WORK, one row per svgFileName, the template's name):
 * the painted region ids as JSON, the progress, and whether it still has to be sent to the server
 * (needSave).
 */
public class UserWork {

    public Long id;
    public String svgFileName;
    /**
     * A Long like ImgInfo.id, and it may be null; the setter stores it without checking that any
     * template has that id.
     */
    public Long imgInfoId;
    /**
     * Kept as an opaque string. No parsing happens here, so malformed JSON shows up only in the
     * code that reads it.
     */
    public String paintPathJson;
    public float paintProgress;
    /**
     * An int kept apart from paintProgress. setPaintProgress never updates it, so the two can
     * disagree until both are set.
     */
    public int isFinished;
    public long paintTime;
    public String typeId;
    public String typeName;
    public String categoryId;
    public String categoryName;
    public String activeTime;
    public String templateType;
    public boolean isHide;
    public String signature;
    public String thumbnailUrl;
    public String finishPicUrl;
    /**
     * isRemotePic and needSave have no accessors and are set through the fields themselves.
     */
    public boolean isRemotePic;
    public boolean needSave;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSvgFileName() {
        return svgFileName;
    }

    public void setSvgFileName(String svgFileName) {
        this.svgFileName = svgFileName;
    }

    public Long getImgInfoId() {
        return imgInfoId;
    }

    public void setImgInfoId(Long imgInfoId) {
        this.imgInfoId = imgInfoId;
    }

    public String getPaintPathJson() {
        return paintPathJson;
    }

    public void setPaintPathJson(String paintPathJson) {
        this.paintPathJson = paintPathJson;
    }

    public float getPaintProgress() {
        return paintProgress;
    }

    public void setPaintProgress(float paintProgress) {
        this.paintProgress = paintProgress;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public void setPaintTime(long paintTime) {
        this.paintTime = paintTime;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public void setIsHide(boolean isHide) {
        this.isHide = isHide;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getFinishPicUrl() {
        return finishPicUrl;
    }
}
