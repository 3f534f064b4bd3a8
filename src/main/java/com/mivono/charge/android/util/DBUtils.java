package com.mivono.charge.android.util;

import android.database.Cursor;

public class DBUtils {

	/**
	 * Any failure, such as a missing column (index -1), returns "" rather than throwing.
	 */
	public static String getString(Cursor cursor, String colName) {
		String name = "";
		try {
			name = cursor.getString(cursor.getColumnIndex(colName));
		} catch (Exception e) {
		}
		return name;
	}

	/**
	 * Any failure returns 0, so a missing column can't be told apart from a stored 0.
	 */
	public static int getInt(Cursor cursor, String colName) {
		int name = 0;
		try {
			name = cursor.getInt(cursor.getColumnIndex(colName));
		} catch (Exception e) {
		}
		return name;
	}

}
