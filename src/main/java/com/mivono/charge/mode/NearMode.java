/*
 * Holds one recently used station as seven plain fields; unlike StationMode it carries addtime but
 * no id or price, and like it keeps distance as a double and the position as lat and lng.
 */
package com.mivono.charge.mode;

/**
 * One station where the user charged recently, with the time of that charge (addtime).
 * distance is in km.
 */
public class NearMode extends Mode {
    private String name;
    /**
     * A double, so any rounding for display is left to whoever reads it.
     */
    private double distance;
    private String image;
    private String addtime;
    private String address;
    /**
     * Both default to 0.0 when never set, so an unset position is latitude 0, longitude 0.
     */
    private double lat;
    private double lng;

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

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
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
