/*
 * Holds one product's evaluation input as six plain fields; the setters store what they get with
 * no range or null checks.
 */
package com.mivono.charge.mode;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * One product of an order being evaluated. message and start (the star count, 0 when
 * not rated) are filled in by EvaluateAdapter; selImageList holds the chosen pictures.
 */
public class EvaluateMode extends Mode {
    private String title;
    private String img;
    private String pro_no;
    private String message;
    /**
     * An int with no bounds check here, so the setter accepts negative or very large star counts;
     * it is 0 until set.
     */
    private int start;
    /**
     * Null until setSelImageList runs, and the getter returns the same list object, so adding a
     * picture through it changes this evaluation directly.
     */
    private ArrayList<ImageItem> selImageList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPro_no() {
        return pro_no;
    }

    public void setPro_no(String pro_no) {
        this.pro_no = pro_no;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public ArrayList<ImageItem> getSelImageList() {
        return selImageList;
    }

    public void setSelImageList(ArrayList<ImageItem> selImageList) {
        this.selImageList = selImageList;
    }
}
