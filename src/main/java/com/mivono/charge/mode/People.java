/*
 * User model; CaptchaSender.sendVCode reads its session_id through LoginManager.getUser() and
 * sends it as value1.
 */
package com.mivono.charge.mode;

/**
 * 功能：用户模型数据
 */
public class People extends Mode{
	/**
	 * session_id starts as an empty String while the name and icon fields start as null, so only
	 * the session id is non-null before any setter runs.
	 */
	private String session_id = "";
	private String IconUrl = null; // 用户头像URL
	private String user_name = null; // 用户姓名
	private String other_name = null; // 其他显示昵称
	private int usertype = 0;

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public String getOther_name() {
		return other_name;
	}

	public void setOther_name(String other_name) {
		this.other_name = other_name;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	// 用户头像URL
	public String getIconUrl() {
		return IconUrl;
	}
	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}
	public String getSession_id() {
		return session_id;
	}
	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

}
