/*
 * A plain bean for one parameter line, with a getter and a setter for each field and no checks on
 * either.
 */
package com.mivono.charge.entity;

/**
 * One product parameter line. type is the line's index, which picks the stripe colour.
 */
public class ParaInfo {
    private int type;
    private String paraName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getParaName() {
        return paraName;
    }

    public void setParaName(String paraName) {
        this.paraName = paraName;
    }
}
