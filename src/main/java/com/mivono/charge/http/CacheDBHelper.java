/*
 * Opens wsh_cache.db and on first use creates t_http_cache, with a text hash as primary key and a
 * text content column. Unlike HttpCacheManager's table, it has no time column.
 */
package com.mivono.charge.http;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "wsh_cache.db";
	
	public static final String TABLE_HTTP_CACHE = "t_http_cache";
	
	public static final String COL_HASH = "hash";
	public static final String COL_CONTENT = "content";
	
	public CacheDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE %1$s (%2$s TEXT NOT NULL, %3$s TEXT, PRIMARY KEY (%2$s))";
		sql = String.format(sql, TABLE_HTTP_CACHE, COL_HASH, COL_CONTENT);
		db.execSQL(sql);
	}

	/**
	 * Empty, so a schema change here needs both a version bump and upgrade code to reach installed
	 * databases.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
