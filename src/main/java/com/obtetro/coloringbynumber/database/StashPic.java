package com.obtetro.coloringbynumber.database;

/**
 * A work the server holds and this device has not painted yet (table STASH_PIC, one row per picture
 * name), with the server's progress.
 */
public class StashPic {

    public String picName;
    public float progress;
}
