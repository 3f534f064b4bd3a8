/*
 * One product line of an order: number, title, picture, colour, distribution type, refund support,
 * price and quantity, all held as Strings.
 */
package com.mivono.charge.mode;

/**
 * Extends Mode, so instances are Serializable and can be put in an Intent extra or a Bundle.
 */
public class OrderDetailMode extends Mode {
	private String pro_no;
	private String pro_title;
	private String pro_pic;
	private String pro_color;
	private String distribution_type;
	private String is_support_refund;
	/**
	 * Price and quantity are text, so they must be parsed before arithmetic; "2" times "9.90"
	 * needs Integer.parseInt and Double.parseDouble first.
	 */
	private String pro_price;
	private String pro_num;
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
	public String getPro_pic() {
		return pro_pic;
	}
	public void setPro_pic(String pro_pic) {
		this.pro_pic = pro_pic;
	}
	public String getPro_color() {
		return pro_color;
	}
	public void setPro_color(String pro_color) {
		this.pro_color = pro_color;
	}
	public String getDistribution_type() {
		return distribution_type;
	}
	public void setDistribution_type(String distribution_type) {
		this.distribution_type = distribution_type;
	}
	public String getIs_support_refund() {
		return is_support_refund;
	}
	public void setIs_support_refund(String is_support_refund) {
		this.is_support_refund = is_support_refund;
	}
	public String getPro_price() {
		return pro_price;
	}
	public void setPro_price(String pro_price) {
		this.pro_price = pro_price;
	}
	public String getPro_num() {
		return pro_num;
	}
	public void setPro_num(String pro_num) {
		this.pro_num = pro_num;
	}
	

}
