/*
 * Writes and reads History rows in the history table through DatabaseHelper. Each method opens a
 * database from the helper and closes it before returning, so no connection is held between calls.
 * findAll returns at most ten rows, newest timestamp first, and gives an empty list when the table
 * has none. The date and time formats on each History are not stored or restored.
 */
package net.jaltafen.android.network.status.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.jaltafen.android.network.status.entity.History;

public final class HistoryDao {

	private SQLiteOpenHelper mHelper;

	public HistoryDao(Context context) {
		mHelper = new DatabaseHelper(context);
	}

	public void insert(History model) {
		ContentValues values = new ContentValues();
		values.put("ssid", model.ssid);
		values.put("ip_address", model.ipAddress);
		values.put("timestamp", model.timestamp);
		SQLiteDatabase database = mHelper.getWritableDatabase();
		database.insert(DatabaseHelper.TABLE_HISTORY, null, values);
		database.close();
	}

	public List<History> findAll() {
		List<History> histories = new ArrayList<History>();
		SQLiteDatabase database = mHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Orders by timestamp descending and limits to "10", so older rows stay stored but are
			// never returned.
			cursor = database.query(DatabaseHelper.TABLE_HISTORY,
					null, null, null, null, null, "timestamp DESC", "10");
			History model;
			while (cursor.moveToNext()) {
				model = new History();
				model.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
				// Read back as an int, matching the int field it was inserted from.
				model.ipAddress = cursor.getInt(cursor.getColumnIndex("ip_address"));
				model.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
				histories.add(model);
			}
		} finally {
			// Closing in finally releases the cursor and database even if a read throws.
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
		return histories;
	}

	/**
	 * 全件削除
	 */
	public void deleteAll() {
		SQLiteDatabase database = mHelper.getWritableDatabase();
		// A null where clause deletes every row, leaving the empty table in place.
		database.delete(DatabaseHelper.TABLE_HISTORY, null, null);
		database.close();
	}

}
