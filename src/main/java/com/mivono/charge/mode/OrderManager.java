/*
 * Static process-wide state: ready_no with its ready_pay flag, an Update flag, a time value and
 * the system bar colour.
 */
package com.mivono.charge.mode;

public class OrderManager {
	private static  String ready_no;
	private static  boolean ready_pay=false;
	public static long getTime() {
		return time;
	}
	public static void setTime(long time) {
		OrderManager.time = time;
	}
	public static boolean isUpdate() {
		return Update;
	}
	public static void setUpdate(boolean update) {
		Update = update;
	}
	private static  boolean Update = false;
	private static long time;


	public static String getSystembarcolor() {
		return systembarcolor;
	}
	public static void setSystembarcolor(String systembarcolor) {
		OrderManager.systembarcolor = systembarcolor;
	}

	/**
	 * Starts as "#e23456" and keeps that value until setSystembarcolor replaces it; the other
	 * fields start as null, false or 0.
	 */
	private static String systembarcolor="#e23456";

	public static String getReady_no() {
		return ready_no;
	}
	public static void setReady_no(String ready_no) {
		OrderManager.ready_no = ready_no;
	}
	public static boolean isReady_pay() {
		return ready_pay;
	}
	public static void setReady_pay(boolean ready_pay) {
		OrderManager.ready_pay = ready_pay;
		}


}
