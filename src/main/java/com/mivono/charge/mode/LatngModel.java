/*
 * Holds one map station as five plain fields; Myoverlay turns latitude and longitude into a marker
 * position and uses name and address as the marker's title and snippet.
 */
package com.mivono.charge.mode;

/**
 * One charging station shown on the map. distance is shown as it comes from the server.
 */
public class LatngModel extends Mode {
    /**
     * Both coordinates default to 0.0, so an unset station would place its marker at latitude 0,
     * longitude 0.
     */
    private double latitude;
    private double longitude;
    private String name;
    private String distance;
    private String address;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
