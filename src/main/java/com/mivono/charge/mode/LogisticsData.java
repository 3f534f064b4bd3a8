/*
 * Holds one trace node as a message, its time text and an int type; all three are stored as given.
 */
package com.mivono.charge.mode;

/**
 * One node of an order's logistics trace. type is the node's index in the server's list, so the
 * first node listed has type 0.
 */
public class LogisticsData extends Mode {
    private String message;
    private String add_time;
    /**
     * 0 when never set, so an unset type reads the same as type 0.
     */
    private int type;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
