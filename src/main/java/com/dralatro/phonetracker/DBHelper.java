package com.dralatro.phonetracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's SQLite store. Callers read columns by index: contacts and recentcontacts are
 * (_id, ID, name, phone), trackedby (phone, status), tracking (phone) and locations (_id, lat, lon,
 * sender, battery, street, area, city, country, message, time).
 */
public class DBHelper {
	static final String DATABASE_NAME = "phonetracker.db";
	static final String CREATE_LOCATIONS = "CREATE TABLE IF NOT EXISTS locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "lat TEXT, lon TEXT, sender TEXT, battery TEXT, street TEXT, area TEXT, city TEXT, country TEXT, "
			+ "message TEXT, time TEXT)";

	private final SQLiteOpenHelper helper;
	public SQLiteDatabase db;

	public DBHelper(Context context) {
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, ID TEXT, name TEXT, phone TEXT)");
				db.execSQL("CREATE TABLE recentcontacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, ID TEXT, name TEXT, phone TEXT)");
				db.execSQL("CREATE TABLE trackedby (phone TEXT, status TEXT)");
				db.execSQL("CREATE TABLE tracking (phone TEXT)");
				db.execSQL(CREATE_LOCATIONS);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	/** Closes the database; db keeps its reference and answers isOpen() with false. */
	public void close() {
		helper.close();
	}

	public Contact getContact(String id) {
		Cursor c = db.query("contacts", null, "ID = ?", new String[] { id }, null, null, "_id");
		Contact contact = c.moveToFirst() ? new Contact(c.getString(1), c.getString(2), c.getString(3), false) : null;
		c.close();
		return contact;
	}

	public Cursor getAllContacts() {
		return db.query("contacts", null, null, null, null, null, "_id");
	}

	public void insertContact(String id, String name, String phone) {
		insertPerson("contacts", id, name, phone);
	}

	public Cursor getAllrecentContacts() {
		return db.query("recentcontacts", null, null, null, null, null, "_id");
	}

	public void insertRecentContact(String id, String name, String phone) {
		insertPerson("recentcontacts", id, name, phone);
	}

	private void insertPerson(String table, String id, String name, String phone) {
		ContentValues values = new ContentValues();
		values.put("ID", id);
		values.put("name", name);
		values.put("phone", phone);
		db.insert(table, null, values);
	}

	public boolean checkRecent(String id) {
		return exists("recentcontacts", "ID = ?", id);
	}

	public void deleteRecentContact(String id) {
		db.delete("recentcontacts", "ID = ?", new String[] { id });
	}

	/** The name of the recent contact with this number, separators aside, or null. */
	public String getRecentContactByPhone(String phone) {
		Cursor c = getAllrecentContacts();
		String name = null;
		while (name == null && c.moveToNext())
			if (c.getString(3).replaceAll("[\\s\\-()]", "").equals(phone.replaceAll("[\\s\\-()]", "")))
				name = c.getString(2);
		c.close();
		return name;
	}

	/** The phones of the active trackers. */
	public Cursor GetAllTrackedBy() {
		return db.query("trackedby", new String[] { "phone" }, "status = ?", new String[] { "Active" }, null, null, null);
	}

	public boolean checkTrackedBy(String phone) {
		return exists("trackedby", "phone = ?", phone);
	}

	/** A tracker stays "Inactive" until ModifyTrackedBy approves it. */
	public void insertTrackedBy(String phone) {
		ContentValues values = new ContentValues();
		values.put("phone", phone);
		values.put("status", "Inactive");
		db.insert("trackedby", null, values);
	}

	public void ModifyTrackedBy(String phone, String status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		db.update("trackedby", values, "phone = ?", new String[] { phone });
	}

	public void deleteTrackedBy(String phone) {
		db.delete("trackedby", "phone = ?", new String[] { phone });
	}

	public void insertTracking(String phone) {
		ContentValues values = new ContentValues();
		values.put("phone", phone);
		db.insert("tracking", null, values);
	}

	/** Makes sure the locations table exists. */
	public void execSQL() {
		db.execSQL(CREATE_LOCATIONS);
	}

	public void insertLocations(String lat, String lon, String sender, String battery, String street, String area,
			String city, String country, String message) {
		ContentValues values = new ContentValues();
		values.put("lat", lat);
		values.put("lon", lon);
		values.put("sender", sender);
		values.put("battery", battery);
		values.put("street", street);
		values.put("area", area);
		values.put("city", city);
		values.put("country", country);
		values.put("message", message);
		values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
		db.insert("locations", null, values);
	}

	/** One sender's locations, newest first. */
	public Cursor getLocations(String sender) {
		return db.query("locations", null, "sender = ?", new String[] { sender }, null, null, "_id DESC");
	}

	private boolean exists(String table, String where, String value) {
		Cursor c = db.query(table, null, where, new String[] { value }, null, null, null);
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}
}
