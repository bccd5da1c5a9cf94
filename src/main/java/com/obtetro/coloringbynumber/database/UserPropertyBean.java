/*
 * Holds a single row of analytics counters, plus a segment string and the last open date, with a
 * plain getter and setter for every field except id. Nothing here increments a count: a caller
 * changes one by getting it, adding and setting it back on the same instance. Nothing here
 * synchronizes those steps, so two threads updating one instance can each overwrite the other's
 * change.
 */
package com.obtetro.coloringbynumber.database;

/**
 * The user's counters for analytics (table USER_PROPERTY_BEAN, one row).
 */
public class UserPropertyBean {

    /**
     * Boxed and without accessors, so it can be null and is read and written through the field
     * directly.
     */
    public Long id;
    public String abt_segment;
    /**
     * hint_acquired and hint_used, like brush_acquired and brush_used, are separate counts.
     * Nothing here checks used against acquired, so their difference can go below zero.
     */
    public int hint_acquired;
    public int hint_used;
    /**
     * open_day is an int and open_date a String, each with its own setter. Changing one never
     * changes the other, so a caller that wants them to agree must set both.
     */
    public int open_day;
    public String open_date;
    public int pic_finished;
    public int pic_opened;
    public int pic_taped;
    public int reward_watched;
    public int tapGiftCount;
    public int brush_acquired;
    public int brush_used;

    public String getAbt_segment() {
        return abt_segment;
    }

    public void setAbt_segment(String abt_segment) {
        this.abt_segment = abt_segment;
    }

    public int getHint_acquired() {
        return hint_acquired;
    }

    public void setHint_acquired(int hint_acquired) {
        this.hint_acquired = hint_acquired;
    }

    public int getHint_used() {
        return hint_used;
    }

    public void setHint_used(int hint_used) {
        this.hint_used = hint_used;
    }

    public int getOpen_day() {
        return open_day;
    }

    public void setOpen_day(int open_day) {
        this.open_day = open_day;
    }

    public String getOpen_date() {
        return open_date;
    }

    public void setOpen_date(String open_date) {
        this.open_date = open_date;
    }

    public int getPic_finished() {
        return pic_finished;
    }

    public void setPic_finished(int pic_finished) {
        this.pic_finished = pic_finished;
    }

    public int getPic_opened() {
        return pic_opened;
    }

    public void setPic_opened(int pic_opened) {
        this.pic_opened = pic_opened;
    }

    public int getPic_taped() {
        return pic_taped;
    }

    public void setPic_taped(int pic_taped) {
        this.pic_taped = pic_taped;
    }

    public int getReward_watched() {
        return reward_watched;
    }

    public void setReward_watched(int reward_watched) {
        this.reward_watched = reward_watched;
    }

    public int getTapGiftCount() {
        return tapGiftCount;
    }

    public void setTapGiftCount(int tapGiftCount) {
        this.tapGiftCount = tapGiftCount;
    }

    public int getBrush_acquired() {
        return brush_acquired;
    }

    public void setBrush_acquired(int brush_acquired) {
        this.brush_acquired = brush_acquired;
    }

    public int getBrush_used() {
        return brush_used;
    }

    public void setBrush_used(int brush_used) {
        this.brush_used = brush_used;
    }
}
