/*
 * The value is an int, so a coupon holds whole amounts only; time is text and is never parsed or
 * checked against the current time here.
 */
package com.mivono.charge.mode;

/**
 * One coupon: money is its value in yuan, time its expiry time.
 */
public class MyCouponMode extends Mode {
    private String time;
    private int money;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }
}
