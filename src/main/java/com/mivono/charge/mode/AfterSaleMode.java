/*
 * After-sale record for one product: id, refund status and refund-support flag, product title,
 * picture and colour, store id and name, and refund price.
 */
package com.mivono.charge.mode;

/**
 * Extends Mode, so instances are Serializable and can be passed whole in an Intent extra or a
 * Bundle.
 */
public class AfterSaleMode extends Mode {
	private int id;
	private int refund_status;
	private String pro_title;
	private String pro_pic;
	private String pro_color;
	private int is_support_refund;
	private int store_id;
	private String store_name;
	/**
	 * A double, unlike the int codes beside it; format it for display, since binary values such as
	 * 0.1 are not exact.
	 */
	private double refund_price;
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
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getRefund_status() {
		return refund_status;
	}
	public void setRefund_status(int refund_status) {
		this.refund_status = refund_status;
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
	public int getIs_support_refund() {
		return is_support_refund;
	}
	public void setIs_support_refund(int is_support_refund) {
		this.is_support_refund = is_support_refund;
	}
	public double getRefund_price() {
		return refund_price;
	}
	public void setRefund_price(double refund_price) {
		this.refund_price = refund_price;
	}
	public String getPro_pic() {
		return pro_pic;
	}
	public void setPro_pic(String pro_pic) {
		this.pro_pic = pro_pic;
	}
	

}
