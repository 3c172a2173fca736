// Stand-in for the phone's own content providers, which Robolectric does not have: contacts
// (com.android.contacts), the call log (call_log) and SMS (sms). Each authority gets its own
// in-memory SQLite database, and queries, inserts and deletes run for real over the rows put into
// it. Only what the app uses is served.
package com.syvetor.callerid.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

public class DeviceProvider extends ContentProvider {

	private static final String STRIP = "REPLACE(REPLACE(REPLACE(REPLACE(data1, ' ', ''), '-', ''), '(', ''), ')', '')";
	private SQLiteDatabase db;

	/** Registers the stand-in for the three authorities, on a phone whose storage is mounted. */
	public static void install() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String authority : new String[] { "com.android.contacts", "call_log", "sms" })
			Robolectric.setupContentProvider(DeviceProvider.class, authority);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT, account_name TEXT)");
		db.execSQL("CREATE TRIGGER contact_id AFTER INSERT ON raw_contacts BEGIN"
				+ " UPDATE raw_contacts SET contact_id = NEW._id WHERE _id = NEW._id; END");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
		db.execSQL("CREATE VIEW phones AS SELECT d._id, r.contact_id, d.data1, d.data2"
				+ " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
				+ " WHERE d.mimetype = 'vnd.android.cursor.item/phone_v2'");
		db.execSQL("CREATE VIEW contacts AS SELECT r.contact_id AS _id,"
				+ " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = 'vnd.android.cursor.item/name') AS display_name,"
				+ " (SELECT COUNT(*) > 0 FROM phones WHERE contact_id = r.contact_id) AS has_phone_number"
				+ " FROM raw_contacts r");
		db.execSQL("CREATE VIEW phone_lookup AS SELECT p.data1, c.display_name FROM phones p JOIN contacts c ON c._id = p.contact_id");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, type INTEGER, date INTEGER, duration INTEGER)");
		db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER, body TEXT)");
		return true;
	}

	/** The table behind a URI: content://com.android.contacts/contacts, .../data/phones, etc. */
	private static String table(Uri uri) {
		String path = uri.getAuthority() + "/" + uri.getPathSegments().get(0);
		switch (path) {
		case "com.android.contacts/contacts":
		case "com.android.contacts/raw_contacts":
		case "com.android.contacts/phone_lookup":
			return uri.getPathSegments().get(0);
		case "com.android.contacts/data":
			return uri.getPathSegments().size() > 1 ? "phones" : "data";
		case "call_log/calls":
			return "calls";
		case "sms/inbox":
			return "inbox";
		}
		throw new IllegalArgumentException("Not served by the device stand-in: " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		if (table.equals("phone_lookup")) {
			// The number is compared without spaces, dashes and brackets.
			selection = STRIP + " = ?";
			selectionArgs = new String[] { uri.getLastPathSegment().replaceAll("[\\s()-]", "") };
		}
		if (table.equals("inbox") && sortOrder == null)
			sortOrder = "date DESC"; // the inbox's own order, newest first
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri);
		if (table.equals("raw_contacts")) {
			db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + selection + ")", selectionArgs);
		}
		return db.delete(table, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
