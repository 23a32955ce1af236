/*
 * Keeps one row per channel id in the sms_record table of a version-1 SQLite database, reached
 * through one shared instance. Callers write with insert or update and read back with find, and
 * the amounts pass in and out as unchanged text.
 */
package com.qihoo.gamecenter.sdk.pay.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 话费消费记录的 SQLite 存储，每个通道一行
 */
public class SmsRecordDao extends SQLiteOpenHelper {
	private static SmsRecordDao instance;

	private SmsRecordDao(Context context) {
		super(context, "sms_record.db", null, 1);
	}

	public static synchronized SmsRecordDao getInstance(Context context) {
		if (instance == null) {
			// Keeping the application context means the shared helper holds no Activity.
			instance = new SmsRecordDao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE sms_record (id TEXT PRIMARY KEY, day_amount TEXT, month_amount TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private ContentValues values(SmsRecord record) {
		ContentValues values = new ContentValues();
		values.put("id", record.getId());
		values.put("day_amount", record.getDayAmount());
		values.put("month_amount", record.getMonthAmount());
		return values;
	}

	public void insert(SmsRecord record) {
		// A row with the same id is replaced, so insert also works as an upsert.
		getWritableDatabase().insertWithOnConflict("sms_record", null, values(record), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void update(SmsRecord record) {
		// Changes only an existing row; when no row has the id nothing is written, so a first
		// write needs insert.
		getWritableDatabase().update("sms_record", values(record), "id = ?", new String[]{record.getId()});
	}

	public SmsRecord find(String id) {
		Cursor cursor = getReadableDatabase().query("sms_record", new String[]{"day_amount", "month_amount"},
				"id = ?", new String[]{id}, null, null, null);
		try {
			// When no row has the id the result is null, and the finally block closes the cursor
			// on this path too.
			if (!cursor.moveToFirst()) {
				return null;
			}
			SmsRecord record = new SmsRecord();
			record.setId(id);
			record.setDayAmount(cursor.getString(0));
			record.setMonthAmount(cursor.getString(1));
			return record;
		} finally {
			cursor.close();
		}
	}
}

