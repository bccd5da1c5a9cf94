/*
 * Plain mutable holder for one bid response. Its public fields can be read or written directly or
 * through the matching getters and setters. The accessors only copy values in and out with no
 * checks, so a null string or a zero price is stored exactly as given.
 */
package com.mitavio.sdk.bid;

public class AdTimingBidResponse {
    public int iid;
    public String cur;
    public String nurl;
    public String lurl;
    /**
     * Kept as a raw double; nothing here links it to cur or rounds it.
     */
    public double price;
    public String original;
    public String token;
    public String payLoad;

    public int getIid() {
        return iid;
    }

    public void setIid(int iid) {
        this.iid = iid;
    }

    public String getCur() {
        return cur;
    }

    public void setCur(String cur) {
        this.cur = cur;
    }

    public String getNurl() {
        return nurl;
    }

    public void setNurl(String nurl) {
        this.nurl = nurl;
    }

    public String getLurl() {
        return lurl;
    }

    public void setLurl(String lurl) {
        this.lurl = lurl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPayLoad() {
        return payLoad;
    }

    public void setPayLoad(String payLoad) {
        this.payLoad = payLoad;
    }
}
