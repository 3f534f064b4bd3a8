/*
 * Holds one station application as name, address, picture, status and time; all are strings except
 * status, and each passes through its setter unchecked.
 */
package com.mivono.charge.mode;

/**
 * One station of "my stations" or "my investments". status: 0 under review, 1 passed,
 * 2 rejected. imgurl is the station picture, time the application time.
 */
public class MybuildMode extends Mode {
    private String name;
    private String address;
    private String imgurl;
    /**
     * 0 when never set, so an unset status reads as status 0.
     */
    private int status;
    /**
     * Kept as text and never parsed here.
     */
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
