/*
 * Reads one named column from a cursor's current row, returning "" or 0 when the column is missing
 * or the read throws.
 */
package com.mivono.charge.android.util;

import android.database.Cursor;

public class DBUtils {

	public static String getString(Cursor cursor, String colName) {
		String value = "";
		try {
			value = cursor.getString(cursor.getColumnIndex(colName));
		} catch (Exception e) {
		}
		return value;
	}

	public static int getInt(Cursor cursor, String colName) {
		int value = 0;
		try {
			value = cursor.getInt(cursor.getColumnIndex(colName));
		} catch (Exception e) {
		}
		return value;
	}

}
