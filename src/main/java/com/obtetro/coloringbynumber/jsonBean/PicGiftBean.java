package com.obtetro.coloringbynumber.jsonBean;

import com.obtetro.coloringbynumber.database.ImgInfo;

import java.util.List;

/**
 * What a bonus link gives: popType 0 nothing, 1 the pictures of giftList.
 */
public class PicGiftBean {

    public int popType;
    public List<ImgInfo> giftList;
}
