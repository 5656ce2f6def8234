package com.dralatro.phonetracker;

import android.content.Context;

import java.util.List;

/**
 * The same rows for the phone's own contacts.
 */
public class CustomAdapter2 extends CustomAdapter {
	public CustomAdapter2(Context context, int layout, List<Contact> contacts) {
		super(context, layout, contacts);
	}
}
