/*
 * Pairs a colour's numeric id with its display name; id is 0 and color_name null until their
 * setters run, and neither is checked.
 */
package com.mivono.charge.mode;

/**
 * A colour of the product filter; its id is the key of the filter's selection map.
 */
public class ColorMode extends Mode {
    private int id;
    private String color_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getColor_name() {
        return color_name;
    }

    public void setColor_name(String color_name) {
        this.color_name = color_name;
    }
}
