/*
 * Opens the database under the name and version the caller passes, and creates the programme table
 * the first time it is opened.
 */
package com.lordeza.infochannel.object;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the programme table that ProgrammeBDD reads and writes.
 */
public class BaseSQLiteProgramme extends SQLiteOpenHelper {

	/**
	 * desc is quoted because DESC is an SQL keyword.
	 */
	private static final String CREATE_BDD = "CREATE TABLE programme (prod_id INTEGER, time TEXT, "
			+ "\"desc\" TEXT, image TEXT, date TEXT, jour TEXT);";

	public BaseSQLiteProgramme(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_BDD);
	}

	/**
	 * No statements run on a version change, so the existing table and its rows are kept.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
