/*
 * Process-wide static holder for login_info, pay_position, order_no and bike_no, read and written
 * through public static getters and setters.
 */
package com.mivono.charge.mode;

public class DcManager {
	public static String getLogin_info() {
		return login_info;
	}



	public static void setLogin_info(String login_info) {
		DcManager.login_info = login_info;
	}



	/**
	 * The fields start as null or 0 and keep their value until set again or the process ends;
	 * access is not synchronized.
	 */
	private static String login_info ;
	private static int pay_position;

	public static int getPay_position() {
		return pay_position;
	}

	public static void setPay_position(int pay_position) {
		DcManager.pay_position = pay_position;
	}

	public static String getOrder_no() {
		return order_no;
	}
	public static void setOrder_no(String order) {
		order_no = order;
	}
	
	private static String order_no;

	 
	private static String bike_no;
	
	public static String getBike_no() {
		return bike_no;
	}
	public static void setBike_no(String bike_no) {
		DcManager.bike_no = bike_no;
	}

}
