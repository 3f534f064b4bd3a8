/*
 * Holds the four parts of one share as plain strings; no field is checked, so a null or empty url,
 * title or image URL is passed on as it is.
 */
package com.mivono.charge.mode;

/**
 * What to share: a title, a text, a picture URL and the link the share opens.
 */
public class ShareModel extends Mode {
    private String title;
    private String text;
    private String imageUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
