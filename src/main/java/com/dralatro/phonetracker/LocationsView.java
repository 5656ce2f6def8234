package com.dralatro.phonetracker;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Lists the stored locations of the number in extra "Number2", newest first.
 */
public class LocationsView extends ListActivity {
	public static boolean Locationsactivityontop = false;
	public static Activity staticact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		staticact = this;
		RefreshLocations();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		RefreshLocations();
	}

	@Override
	public void onResume() {
		super.onResume();
		Locationsactivityontop = true;
	}

	@Override
	public void onPause() {
		Locationsactivityontop = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (staticact == this)
			staticact = null;
		super.onDestroy();
	}

	public static void RefreshLocations() {
		ListActivity activity = (ListActivity) staticact;
		ArrayList<String> rows = new ArrayList<String>();
		DBHelper dbhelp = new DBHelper(activity);
		dbhelp.open();
		dbhelp.execSQL();
		Cursor c = dbhelp.getLocations(activity.getIntent().getStringExtra("Number2"));
		while (c.moveToNext())
			rows.add(c.getString(5) + " " + c.getString(6) + " " + c.getString(7) + " " + c.getString(8)
					+ "\n" + c.getString(1) + ", " + c.getString(2) + "\nBattery: " + c.getString(4)
					+ "%\n" + c.getString(9) + "\n" + c.getString(10));
		c.close();
		dbhelp.close();
		activity.setListAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
	}
}
