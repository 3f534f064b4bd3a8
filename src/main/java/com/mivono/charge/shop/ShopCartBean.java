/*
 * Carries the cart screen's product rows as plain data: each ProMsgBean holds one product's cart
 * entry, store, title, colour, price, quantity and picture, together with the flags the screen
 * toggles when products or stores are chosen. Its getters and setters only read and write fields,
 * so nothing here keeps select, shopSelect and isFirst consistent across a store's rows; whatever
 * code sets them must do that itself.
 */
package com.mivono.charge.shop;

/**
 * The shopping cart; each ProMsgBean is one product row of it.
 */
public class ShopCartBean {

    /**
     * One product in the cart, with its store. select marks the product as chosen, shopSelect
     * the whole store (kept on the store's first row). isFirst is 1 on the first row of a store
     * and 2 on the others.
     */
    public static class ProMsgBean {
        private int cart_id;
        /**
         * Rows are grouped into stores by this id, and isFirst and shopSelect are described per
         * store, so all rows of one store should carry the same value.
         */
        private int store_id;
        private String store_name;
        private String pro_no;
        private String pro_title;
        private String pro_color;
        /**
         * The unit price is kept as a double, so sums over rows can pick up binary rounding;
         * PressUtil.doubleToString shows such a value with two decimals.
         */
        private double pro_price;
        private int pro_num;
        private String pro_pic;
        /**
         * Defaults to false, so a newly built row stays unselected until setSelect(true) is
         * called.
         */
        private boolean select;
        private boolean shopSelect;
        /**
         * Defaults to 0, which is neither of the two documented values, until setIsFirst runs.
         */
        private int isFirst;

        public int getCart_id() {
            return cart_id;
        }

        public void setCart_id(int cart_id) {
            this.cart_id = cart_id;
        }

        public int getStore_id() {
            return store_id;
        }

        public void setStore_id(int store_id) {
            this.store_id = store_id;
        }

        public String getStore_name() {
            return store_name;
        }

        public void setStore_name(String store_name) {
            this.store_name = store_name;
        }

        public String getPro_no() {
            return pro_no;
        }

        public void setPro_no(String pro_no) {
            this.pro_no = pro_no;
        }

        public String getPro_title() {
            return pro_title;
        }

        public void setPro_title(String pro_title) {
            this.pro_title = pro_title;
        }

        public String getPro_color() {
            return pro_color;
        }

        public void setPro_color(String pro_color) {
            this.pro_color = pro_color;
        }

        public double getPro_price() {
            return pro_price;
        }

        public void setPro_price(double pro_price) {
            this.pro_price = pro_price;
        }

        public int getPro_num() {
            return pro_num;
        }

        public void setPro_num(int pro_num) {
            this.pro_num = pro_num;
        }

        public String getPro_pic() {
            return pro_pic;
        }

        public void setPro_pic(String pro_pic) {
            this.pro_pic = pro_pic;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public boolean isShopSelect() {
            return shopSelect;
        }

        public void setShopSelect(boolean shopSelect) {
            this.shopSelect = shopSelect;
        }

        public int getIsFirst() {
            return isFirst;
        }

        public void setIsFirst(int isFirst) {
            this.isFirst = isFirst;
        }
    }
}
