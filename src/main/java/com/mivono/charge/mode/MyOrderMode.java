/*
 * Holds one charging order as seven values plus the flag checked, each with a plain getter and
 * setter and no checks between them.
 */
package com.mivono.charge.mode;

/**
 * One charging order. order_status: 0 charging, 1 paid, 2 unpaid. is_invoice: 0 no invoice,
 * 1 invoice being issued, 2 invoice issued. checked marks it for an invoice request.
 */
public class MyOrderMode extends Mode {
    private String order_no;
    private String order_time;
    private String start_time;
    private String address;
    /**
     * The paid amount is text, so adding up several orders needs each one parsed.
     */
    private String pay_money;
    /**
     * Both status ints are 0 when never set, so an unset order reads the same as order_status 0
     * and is_invoice 0.
     */
    private int order_status;
    private int is_invoice;
    /**
     * Starts false and changes only through setChecked; nothing here clears it when order_status
     * or is_invoice changes, so a checked order stays checked whatever its statuses become.
     */
    private boolean checked;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPay_money() {
        return pay_money;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public int getIs_invoice() {
        return is_invoice;
    }

    public void setIs_invoice(int is_invoice) {
        this.is_invoice = is_invoice;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
