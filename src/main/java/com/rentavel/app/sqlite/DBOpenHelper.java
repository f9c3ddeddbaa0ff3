/*
 * Creates the SQLite database that holds the MissPhone table, which keeps a local autoincrement id
 * beside the server's ms_id and stores most call fields as short text.
 */
package com.rentavel.app.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{
	
	private static final String DATABASENAME = "ldtx.db";
	private static final int DATABASEVERSION = 1;

	/**
	 * The schema version is the caller's versionCode, so each higher version makes onUpgrade drop
	 * the table and recreate it empty, discarding stored rows.
	 */
	public DBOpenHelper(Context context,int versionCode) {
		super(context, DATABASENAME, null, versionCode);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + MissPhoneDB.TableName + " (id integer primary key autoincrement, ms_id integer, " +
				"Name varchar(20), Called varchar(15), Caller varchar(15), Account varchar(15), CallTime varchar(15), " +
				"WaitLong varchar(15), Area varchar(15), Type integer, cardNum integer, LeaveWordFile varchar(200), " +
				"LeaveWordPath varchar(200))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + MissPhoneDB.TableName);
		onCreate(db);
	}

}
