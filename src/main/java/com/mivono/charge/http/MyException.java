/*
 * Checked exception carrying a numeric code and a message; toString returns the message, which
 * VCodeSender shows to the user.
 */
package com.mivono.charge.http;

public class MyException extends Exception {
	private static final long serialVersionUID = 1L;

	private int mCode;
	private String mMsg;

	public MyException(int nCode, String msg) {
		super();

		mCode = nCode;
		mMsg = msg;
	}

	public int getCode() {
		return mCode;
	}

	public String toString() {
		return mMsg;
	}
}
