/*
 * Both amounts are strings, so showing them needs no formatting but any sum or comparison needs a
 * parse; each is null until set.
 */
package com.mivono.charge.mode;

/**
 * One recharge option: money1 is the amount paid, money2 the amount credited, both in yuan.
 */
public class ItemModel extends Mode {
    private String money1;
    private String money2;

    public String getMoney1() {
        return money1;
    }

    public void setMoney1(String money1) {
        this.money1 = money1;
    }

    public String getMoney2() {
        return money2;
    }

    public void setMoney2(String money2) {
        this.money2 = money2;
    }
}
