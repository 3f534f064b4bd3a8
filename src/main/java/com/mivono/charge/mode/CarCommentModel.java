/*
 * A data holder for one comment as the server sends it, with a plain getter and setter for every
 * field. The rating stays text, so a caller that needs a number must parse it. The picture list is
 * stored as given, so it may be null or shared with the caller.
 */
package com.mivono.charge.mode;

import java.util.ArrayList;

/**
 * One product comment. star is the rating as text, for example "4.5";
 * comment_img holds the URLs of the comment's pictures.
 */
public class CarCommentModel extends Mode {
    private String head_img;
    private String user_name;
    private String pro_msg;
    private String comment;
    private String star;
    private String add_time;
    /**
     * comment_img is null until it is set. The getter returns the stored list itself, so changing
     * that list changes this object.
     */
    private ArrayList<String> comment_img;

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPro_msg() {
        return pro_msg;
    }

    public void setPro_msg(String pro_msg) {
        this.pro_msg = pro_msg;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public ArrayList<String> getComment_img() {
        return comment_img;
    }

    public void setComment_img(ArrayList<String> comment_img) {
        this.comment_img = comment_img;
    }
}
