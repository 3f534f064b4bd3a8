/*
 * Holds one invoice as order number, station name, amount and review state, each with a plain
 * getter and setter.
 */
package com.mivono.charge.mode;

/**
 * One invoice of the invoice list. state is the review status: 0 under review, 1 issued,
 * 2 rejected.
 */
public class MyBillMode extends Mode {
    private String orderno;
    private String station;
    private double money;
    /**
     * Defaults to 0 when never set, so an unset state reads as the first status value, and the
     * setter accepts any int.
     */
    private int state;

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
