/*
 * Nests order data three levels deep: the outer class has no fields of its own, ListBean only
 * groups the nested types, ProMsgBean holds one store's order with its list of ResBean products,
 * and ResBean holds one product line. Every field is a plain value with a getter and setter, and
 * nothing is kept in sync between levels. A change to an order's status, sum or refund state
 * therefore does not reach its ResBean rows unless each row is set too.
 */
package com.mivono.charge.mode;

import java.util.List;

/**
 * Mall orders, store by store: ListBean.ProMsgBean is one store's order and its ResBean one
 * product of it. Used both while confirming a purchase and in the order lists.
 */
public class ConfirmOrderMode extends Mode {

    /**
     * Declares no fields or methods; it only namespaces ProMsgBean, so callers reach the order
     * type as ConfirmOrderMode.ListBean.ProMsgBean.
     */
    public static class ListBean {
        /**
         * The order of one store: its products (res), its total (sum) and status. message is the
         * buyer's note to the store, typed in while confirming the order.
         */
        public static class ProMsgBean {
            private String store_name;
            /**
             * The store total as a double; it is not computed from res here, so it can differ from
             * what the products add up to unless the caller keeps them matched.
             */
            private double sum;
            private String distribution_type;
            /**
             * Null until setRes is called; the getter returns this same list object, so adding to
             * or removing from it changes the order's products in place.
             */
            private List<ResBean> res;
            /**
             * Null until setMessage runs, so code that sends it on must cope with a missing note
             * as well as an empty one.
             */
            private String message;
            /**
             * Status text kept beside the numeric order_status; the two are set separately and
             * nothing here checks that they agree.
             */
            private String order_status_msg;
            /**
             * Two identifiers: order_no is text and order_id an int that is 0 until set, whereas
             * ResBean keeps its order_id as a String.
             */
            private String order_no;
            private int order_id;
            /**
             * 0 when never set, so an order whose status was not filled in cannot be told apart
             * from one with status 0.
             */
            private int order_status;
            /**
             * Recipient name, phone and address are three separate strings, each null until set.
             */
            private String addressee;
            private String addressee_phone;
            private String address;
            /**
             * Both int flags default to 0 and are stored per order; ResBean carries its own
             * refund_status and is_comment, which are not updated from these.
             */
            private int refund_status;
            private int is_comment;

            public String getStore_name() {
                return store_name;
            }

            public void setStore_name(String store_name) {
                this.store_name = store_name;
            }

            public double getSum() {
                return sum;
            }

            public void setSum(double sum) {
                this.sum = sum;
            }

            public String getDistribution_type() {
                return distribution_type;
            }

            public void setDistribution_type(String distribution_type) {
                this.distribution_type = distribution_type;
            }

            public List<ResBean> getRes() {
                return res;
            }

            public void setRes(List<ResBean> res) {
                this.res = res;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public String getOrder_status_msg() {
                return order_status_msg;
            }

            public void setOrder_status_msg(String order_status_msg) {
                this.order_status_msg = order_status_msg;
            }

            public String getOrder_no() {
                return order_no;
            }

            public void setOrder_no(String order_no) {
                this.order_no = order_no;
            }

            public int getOrder_id() {
                return order_id;
            }

            public void setOrder_id(int order_id) {
                this.order_id = order_id;
            }

            public int getOrder_status() {
                return order_status;
            }

            public void setOrder_status(int order_status) {
                this.order_status = order_status;
            }

            public String getAddressee() {
                return addressee;
            }

            public void setAddressee(String addressee) {
                this.addressee = addressee;
            }

            public String getAddressee_phone() {
                return addressee_phone;
            }

            public void setAddressee_phone(String addressee_phone) {
                this.addressee_phone = addressee_phone;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public int getRefund_status() {
                return refund_status;
            }

            public void setRefund_status(int refund_status) {
                this.refund_status = refund_status;
            }

            public int getIs_comment() {
                return is_comment;
            }

            public void setIs_comment(int is_comment) {
                this.is_comment = is_comment;
            }

            /**
             * One product of a store's order. num is the quantity as text. order_id, order_status and
             * sum are copied from the order, so a product row can be handled on its own.
             */
            public static class ResBean {
                private String title;
                private String color;
                /**
                 * The quantity is a String, so working out price times quantity needs a parse,
                 * which this class does not do.
                 */
                private String num;
                /**
                 * Unit price as a double, unlike the text price of CarStoreMode; 0.0 until set.
                 */
                private double price;
                private String pro_pic;
                private String pro_no;
                /**
                 * Held as a String here while ProMsgBean.order_id is an int, so matching a product
                 * to its order needs one side converted.
                 */
                private String order_id;
                private int order_status;
                /**
                 * Setting this does not change ProMsgBean.sum, and setting that does not change
                 * this; each object keeps its own value.
                 */
                private double sum;
                private int refund_status;
                private int is_comment;

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getColor() {
                    return color;
                }

                public void setColor(String color) {
                    this.color = color;
                }

                public String getNum() {
                    return num;
                }

                public void setNum(String num) {
                    this.num = num;
                }

                public double getPrice() {
                    return price;
                }

                public void setPrice(double price) {
                    this.price = price;
                }

                public String getPro_pic() {
                    return pro_pic;
                }

                public void setPro_pic(String pro_pic) {
                    this.pro_pic = pro_pic;
                }

                public String getPro_no() {
                    return pro_no;
                }

                public void setPro_no(String pro_no) {
                    this.pro_no = pro_no;
                }

                public String getOrder_id() {
                    return order_id;
                }

                public void setOrder_id(String order_id) {
                    this.order_id = order_id;
                }

                public int getOrder_status() {
                    return order_status;
                }

                public void setOrder_status(int order_status) {
                    this.order_status = order_status;
                }

                public double getSum() {
                    return sum;
                }

                public void setSum(double sum) {
                    this.sum = sum;
                }

                public int getRefund_status() {
                    return refund_status;
                }

                public void setRefund_status(int refund_status) {
                    this.refund_status = refund_status;
                }

                public int getIs_comment() {
                    return is_comment;
                }

                public void setIs_comment(int is_comment) {
                    this.is_comment = is_comment;
                }
            }
        }
    }
}
