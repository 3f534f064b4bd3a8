/*
 * Holds one news item as six plain fields with getters and setters; id is an int that is 0 until
 * set, and the rest are strings kept exactly as given.
 */
package com.mivono.charge.mode;

/**
 * One news item of the home page; passed whole to NewsWebActivity as the "news" extra.
 * imgur is the picture URL and time the publishing time.
 */
public class HomeNewsMode extends Mode {
    private int id;
    private String imgur;
    private String title;
    private String author;
    /**
     * Kept as a string, so it is shown or compared as text and never parsed into a date here.
     */
    private String time;
    private String intro;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgur() {
        return imgur;
    }

    public void setImgur(String imgur) {
        this.imgur = imgur;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
