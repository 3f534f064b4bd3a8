/*
 * Holds one store product as five plain fields with a getter and setter each; nothing is validated
 * or derived, so whatever a setter gets, null included, is what the getter returns.
 */
package com.mivono.charge.mode;

/**
 * One product of the car and glasses stores: the list cell, and the "car_detail" extra
 * of CarDetailActivity. price is shown as it comes from the server.
 */
public class CarStoreMode extends Mode {
    private int id;
    private String pro_no;
    private String small_pic;
    private String title;
    /**
     * Kept as text, not a number, so it is never parsed or rounded here; it stays null until
     * setPrice is called.
     */
    private String price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPro_no() {
        return pro_no;
    }

    public void setPro_no(String pro_no) {
        this.pro_no = pro_no;
    }

    public String getSmall_pic() {
        return small_pic;
    }

    public void setSmall_pic(String small_pic) {
        this.small_pic = small_pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
