/*
 * Opens the "network_status" SQLite database at version 1 and creates its single history table the
 * first time the database is opened. onUpgrade leaves the schema untouched, so raising
 * DATABASE_VERSION alone changes no existing table.
 */
package net.jaltafen.android.network.status.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Package-visible, so the data access code in this package names the same table.
	 */
	static final String TABLE_HISTORY = "history";

	private static final String DATABASE_NAME = "network_status";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Column names here must match the keys HistoryDao writes and reads; the address and timestamp
	 * are both stored as INTEGER.
	 */
	private static final String CREATE_TABLE_HISTORY
			= "CREATE TABLE " + TABLE_HISTORY + " ("					//$NON-NLS-1$ //$NON-NLS-2$
					+ "ssid TEXT NOT NULL,"								//$NON-NLS-1$
					+ "ip_address INTEGER NOT NULL,"					//$NON-NLS-1$
					+ "timestamp INTEGER NOT NULL"						//$NON-NLS-1$
					+ ")";												//$NON-NLS-1$

	/**
	 * Constructor.
	 * @param context a {@code Context} 
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_HISTORY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// do nothing
	}

}
