/*
 * A data holder that pairs a brand's numeric id with its display name, with plain getters and
 * setters and no checks.
 */
package com.mivono.charge.mode;

/**
 * A brand of the product filter; its id is the key of the filter's selection map.
 */
public class BrandMode extends Mode {
    private int id;
    private String brand_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }
}
