/*
 * Holds one place of a list as eight plain fields with getters and setters; id, the only int, is 0
 * until set, so places whose id was never set all share id 0.
 */
package com.mivono.charge.mode;

/**
 * One charging station, car wash or repair shop of a list. distance is in km; price is
 * shown as it comes from the server.
 */
public class StationMode extends Mode {
    private int id;
    private String name;
    /**
     * Distance is a double while price is text, so the one needs formatting for display and the
     * other a parse for any arithmetic.
     */
    private double distance;
    private String image;
    private String price;
    private String address;
    /**
     * Coordinates default to 0.0, so an unset place sits at latitude 0, longitude 0.
     */
    private double lat;
    private double lng;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
