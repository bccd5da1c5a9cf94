/*
 * Keeps one template in a single changeable object whose public fields can be read and written
 * directly or through accessors, which pass values in and out unchanged. Server data such as URLs,
 * category, sale type, introduce colours and audio sits beside the painting state on the same
 * instance. Any list holding the object therefore sees painting updates at once. getItemType gives
 * every instance the same list type. Accessors cover only part of the fields, and not always as
 * pairs, so some values can only be set or read through the field itself.
 */
package com.obtetro.coloringbynumber.database;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A template: the server's JSON fields, and the painting state the app stores with it (table
 * IMG_INFO, one column per plain field; see DbTable).
 */
public class ImgInfo implements MultiItemEntity {

    /**
     * Boxed, unlike the int fields, so it can be null; code that unboxes getId() must check for
     * null first.
     */
    public Long id;
    public String name;
    public String typeId;
    public String typeName;
    public String categoryId;
    public String categoryName;
    public String categoriesStr;
    /**
     * Kept alongside categoryId, categoryName and categoriesStr. The setter for this object and
     * those for the strings are independent, so changing one leaves the others as they were.
     */
    public CategoryBean category;
    public String contentUrl;
    public String thumbnailUrl;
    public String finishPicUrl;
    public String okUrl;
    public String activeTime;
    public String updateTime;
    public int weight;
    public int sequence;
    public int saleType;
    /**
     * Kept apart from saleType, with a getter but no setter, so any write to it goes straight to
     * the field.
     */
    public int android_saleType;
    /**
     * These flags are ints, unlike the boolean flags below. Their getters and setters pass the int
     * through unchanged, so any value, not only 0 or 1, is stored and returned as given.
     */
    public int isNew;
    public int isPainted;
    public float paintProgress;
    public int isSubscriptionUsed;
    public int isOffline;
    /**
     * The boolean getters here are named getIsHide, getIsShare and so on, not isHide(). Code that
     * looks them up by name must use these exact names.
     */
    public boolean isHide;
    public boolean isShare;
    public boolean isSocialVoteLike;
    public boolean isShowIntroduce;
    public boolean isNewbiePic;
    /**
     * A flag and a count kept side by side. Their setters are independent, so setting the count
     * leaves the flag as it was, and the other way round.
     */
    public boolean fixToolGiftCount;
    public int toolGiftCount;
    /**
     * Starts as a non-null string, so getSignature returns a value and not null until setSignature
     * or a direct write stores null.
     */
    public String signature = "";
    public String themeId;
    public String templateType;
    public String shape;
    public String proportion;
    public String relation;
    public String tag;
    public int bonusId;
    public int handle;
    public String introduce;
    public String introduceBg_top;
    public String introduceBg_bottom;
    public String introduceBg_color;
    public String contentColor;
    public String continue_btn_color;
    public String title;
    public String sub_title;
    public String lipstickTitle;
    public String lipstickContent;
    public String mallAddress;
    public String audio1;
    public String audio2;
    public String audioDomain;
    public String audios;
    /** where the picture was opened from, for the events; not stored */
    public transient String enterLocation;
    /**
     * Kept as strings and exposed only through getters, so no parsing or range check happens here;
     * each holds whatever was written into the field.
     */
    public String year;
    public String month;

    /** the item type of the template grid (AdapterTemplateDetail registers 9) */
    @Override
    public int getItemType() {
        // Constant for every instance, so all ImgInfo entries in a multi-type list share one item
        // type and therefore one layout.
        return 9;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * typeId, typeName, updateTime, isOffline and isNewbiePic have setters but no getters here.
     * Code reads them through the public fields.
     */
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * categoriesStr, finishPicUrl and okUrl have getters but no setters. They are filled by
     * writing the fields themselves.
     */
    public String getCategoriesStr() {
        return categoriesStr;
    }

    public CategoryBean getCategory() {
        return category;
    }

    public void setCategory(CategoryBean category) {
        this.category = category;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getFinishPicUrl() {
        return finishPicUrl;
    }

    public String getOkUrl() {
        return okUrl;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSaleType() {
        return saleType;
    }

    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public int getAndroid_saleType() {
        return android_saleType;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getIsPainted() {
        return isPainted;
    }

    public void setIsPainted(int isPainted) {
        this.isPainted = isPainted;
    }

    public float getPaintProgress() {
        return paintProgress;
    }

    public void setPaintProgress(float paintProgress) {
        this.paintProgress = paintProgress;
    }

    public int getIsSubscriptionUsed() {
        return isSubscriptionUsed;
    }

    public void setIsSubscriptionUsed(int isSubscriptionUsed) {
        this.isSubscriptionUsed = isSubscriptionUsed;
    }

    public void setIsOffline(int isOffline) {
        this.isOffline = isOffline;
    }

    public boolean getIsHide() {
        return isHide;
    }

    public void setIsHide(boolean isHide) {
        this.isHide = isHide;
    }

    public boolean getIsShare() {
        return isShare;
    }

    public void setIsShare(boolean isShare) {
        this.isShare = isShare;
    }

    public boolean getIsSocialVoteLike() {
        return isSocialVoteLike;
    }

    public void setIsSocialVoteLike(boolean isSocialVoteLike) {
        this.isSocialVoteLike = isSocialVoteLike;
    }

    public boolean getIsShowIntroduce() {
        return isShowIntroduce;
    }

    public void setIsShowIntroduce(boolean isShowIntroduce) {
        this.isShowIntroduce = isShowIntroduce;
    }

    public void setIsNewbiePic(boolean isNewbiePic) {
        this.isNewbiePic = isNewbiePic;
    }

    public boolean getFixToolGiftCount() {
        return fixToolGiftCount;
    }

    public void setFixToolGiftCount(boolean fixToolGiftCount) {
        this.fixToolGiftCount = fixToolGiftCount;
    }

    public int getToolGiftCount() {
        return toolGiftCount;
    }

    public void setToolGiftCount(int toolGiftCount) {
        this.toolGiftCount = toolGiftCount;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    /**
     * From here down, the shape, proportion, relation, tag, bonusId and handle values have getters
     * only, like the introduce texts and audio fields further on.
     */
    public String getShape() {
        return shape;
    }

    public String getProportion() {
        return proportion;
    }

    public String getRelation() {
        return relation;
    }

    public String getTag() {
        return tag;
    }

    public int getBonusId() {
        return bonusId;
    }

    public int getHandle() {
        return handle;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getIntroduceBg_top() {
        return introduceBg_top;
    }

    public void setIntroduceBg_top(String introduceBg_top) {
        this.introduceBg_top = introduceBg_top;
    }

    public String getIntroduceBg_bottom() {
        return introduceBg_bottom;
    }

    public void setIntroduceBg_bottom(String introduceBg_bottom) {
        this.introduceBg_bottom = introduceBg_bottom;
    }

    public String getIntroduceBg_color() {
        return introduceBg_color;
    }

    public void setIntroduceBg_color(String introduceBg_color) {
        this.introduceBg_color = introduceBg_color;
    }

    public String getContentColor() {
        return contentColor;
    }

    public void setContentColor(String contentColor) {
        this.contentColor = contentColor;
    }

    public String getContinue_btn_color() {
        return continue_btn_color;
    }

    public void setContinue_btn_color(String continue_btn_color) {
        this.continue_btn_color = continue_btn_color;
    }

    public String getTitle() {
        return title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getLipstickTitle() {
        return lipstickTitle;
    }

    public String getLipstickContent() {
        return lipstickContent;
    }

    public String getMallAddress() {
        return mallAddress;
    }

    public String getAudio1() {
        return audio1;
    }

    public String getAudio2() {
        return audio2;
    }

    public String getAudioDomain() {
        return audioDomain;
    }

    public String getAudios() {
        return audios;
    }

    public String getEnterLocation() {
        return enterLocation;
    }

    public void setEnterLocation(String enterLocation) {
        this.enterLocation = enterLocation;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }
}
