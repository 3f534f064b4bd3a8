/*
 * A data holder for one address from the server, with a getter and a setter per field and no
 * checks. is_default is kept as a string, so callers compare it with "1" as text, not as a number.
 */
package com.mivono.charge.mode;

/**
 * One shipping address of the address list. is_default is "1" for the default address;
 * address holds the region followed by the street address.
 */
public class AddressMode extends Mode {
    /**
     * id is the numeric address key and the only field stored as an int.
     */
    private int id;
    private String addressee;
    private String phone;
    private String address;
    private String is_default;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddressee() {
        return addressee;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }
}
