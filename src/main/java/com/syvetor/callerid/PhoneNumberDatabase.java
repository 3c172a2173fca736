package com.syvetor.callerid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's own database: the favourites table and the area-code table that puts a place name in
 * front of the geocoder's description of a number.
 */
public class PhoneNumberDatabase {

	private static final String DATABASE_NAME = "phonenumbers.db";
	private static final int DATABASE_VERSION = 1;
	private static final String AREA_CODE_TABLE = "areaCodeTable";
	private static final String FAVOURATES_TABLE = "favouratesTable";

	public final DictionaryOpenHelper mDatabaseOpenHelper;

	public PhoneNumberDatabase(Context context) {
		mDatabaseOpenHelper = new DictionaryOpenHelper(context);
	}

	/**
	 * Opens the database at once, so mDatabase is ready for the callers. The area codes are loaded
	 * from res/raw/areacodes.csv when the database is first created.
	 */
	public static class DictionaryOpenHelper extends SQLiteOpenHelper {

		private final Context mHelperContext;
		public SQLiteDatabase mDatabase;

		DictionaryOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mHelperContext = context;
			mDatabase = getWritableDatabase();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + AREA_CODE_TABLE + " (areacode TEXT PRIMARY KEY, place TEXT)");
			loadAreaCodes(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/**
		 * Each line of the file is "code,place". The place is stored with a trailing ", " because
		 * callers join it to the geocoder's text with no separator, e.g. "Manhattan, New York, NY".
		 */
		private void loadAreaCodes(SQLiteDatabase db) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						mHelperContext.getResources().openRawResource(R.raw.areacodes), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] fields = line.split(",", 2);
					if (fields.length == 2) {
						ContentValues values = new ContentValues();
						values.put("areacode", fields[0].trim());
						values.put("place", fields[1].trim() + ", ");
						db.insert(AREA_CODE_TABLE, null, values);
					}
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void creatFavourateTable() {
			mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + FAVOURATES_TABLE
					+ " (contact_id TEXT, contactname TEXT, contactnumber TEXT)");
		}

		public void addContactsToFavourates(String number, String name, String contactId) {
			ContentValues values = new ContentValues();
			values.put("contact_id", contactId);
			values.put("contactname", name);
			values.put("contactnumber", number);
			mDatabase.insert(FAVOURATES_TABLE, null, values);
		}

		public boolean checkfavouratesindatabase(String number) {
			return DatabaseUtils.queryNumEntries(mDatabase, FAVOURATES_TABLE, "contactnumber = ?",
					new String[] { number }) > 0;
		}

		public void deleteFavourates(String number) {
			mDatabase.delete(FAVOURATES_TABLE, "contactnumber = ?", new String[] { number });
		}

		/**
		 * Returns the place for an area code, e.g. "212" gives "Manhattan, ", or null when the code
		 * is not in the table.
		 */
		public String checknumberindatabase(String areaCode) {
			Cursor cursor = mDatabase.query(AREA_CODE_TABLE, new String[] { "place" }, "areacode = ?",
					new String[] { areaCode }, null, null, null);
			String place = null;
			if (cursor.moveToFirst())
				place = cursor.getString(0);
			cursor.close();
			return place;
		}
	}
}
