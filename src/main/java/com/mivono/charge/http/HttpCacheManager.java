/*
 * Keeps HTTP response bodies in the t_http_cache table of application.db, keyed by a request hash,
 * along with the save time in seconds. HttpOutSideproy writes a body through replace after a
 * successful request and reads it back through findCacheModeByHash when a request fails.
 * AppDBHelper runs getCreateTableSQL when it first creates the database.
 */
package com.mivono.charge.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivono.charge.android.util.DBUtils;

public class HttpCacheManager {
	public static final String TABLE_NAME = "t_http_cache";
	public static final String COL_HASH = "hash";
	public static final String COL_CONTENT = "content";
	public static final String COL_TIME = "time";
	
	public static String getCreateTableSQL() {
		// Hash is the primary key, so each request keeps at most one row.
		String sql = "CREATE TABLE %1$s (%2$s TEXT NOT NULL, %3$s TEXT, %4$s INTEGER, PRIMARY KEY (%2$s))";
		return String.format(sql, TABLE_NAME, COL_HASH, COL_CONTENT, COL_TIME);
	}
	
	private SQLiteDatabase mDatabase;
	
	public HttpCacheManager(Context context) {
		mDatabase = new AppDBHelper(context).getWritableDatabase();
	}
	
	public HttpCacheMode findCacheModeByHash(String hash) {
		String sql = "SELECT * FROM %1$s WHERE %2$s=?";
		sql = String.format(sql, TABLE_NAME, COL_HASH);
		
		Cursor cursor = mDatabase.rawQuery(sql, new String[] { String.valueOf(hash) });
		try {
			if (cursor.moveToFirst()) {
				return new HttpCacheMode(DBUtils.getString(cursor, COL_HASH), DBUtils.getString(cursor, COL_CONTENT), DBUtils.getInt(cursor, COL_TIME));
			}
			return null;
		} finally {
			cursor.close();
		}
	}
	
	public void replace(String hash, String content) {
		ContentValues cv = new ContentValues();
		cv.put(COL_HASH, hash);
		cv.put(COL_CONTENT, content);
		// Stored in whole seconds. HttpCacheMode multiplies by 1000 to get milliseconds again, so
		// the sub-second part is lost.
		cv.put(COL_TIME, System.currentTimeMillis()/1000);
		
		// SQLite REPLACE deletes any row with the same hash before inserting, so a new body and
		// time overwrite the old ones.
		mDatabase.replace(TABLE_NAME, null, cv);
	}

	public int getCount() {
		String sql = "SELECT * FROM %1$s";
		sql = String.format(sql, TABLE_NAME);
		
		Cursor cursor = mDatabase.rawQuery(sql, null);
		try {
			// Counts by selecting every row and reading the cursor's size.
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	public void clear() {
		mDatabase.delete(TABLE_NAME, null, null);		
	}
	
	public static class HttpCacheMode {
		private String hash;
		private String content;
		private long time;
		
		public HttpCacheMode(String hash, String content, long time) {
			this.hash = hash;
			this.content = content;
			// Converts stored seconds to milliseconds; for example, 1500 becomes 1500000.
			this.time = 1000 * time;
		}

		public String getHash() {
			return hash;
		}

		public String getContent() {
			return content;
		}

		public long getTime() {
			return time;
		}
	}
}
