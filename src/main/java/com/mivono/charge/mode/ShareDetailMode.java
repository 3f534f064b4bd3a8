/*
 * Holds one invitation record as five strings, each null until its setter runs and stored exactly
 * as given.
 */
package com.mivono.charge.mode;

/**
 * One entry of the invitation history: who was invited (mobile, imgurl), what it earned
 * (message), when (time) and why (type).
 */
public class ShareDetailMode extends Mode {
    private String mobile;
    private String message;
    private String time;
    private String imgurl;
    /**
     * A String, not a number, so it is compared or shown as text; nothing here limits it to a set
     * of values.
     */
    private String type;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
