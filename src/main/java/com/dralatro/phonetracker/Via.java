package com.dralatro.phonetracker;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * How requests and answers travel: "SignalR" (through the hub, the default) or "SMS".
 */
public class Via {
	public static String WhichMethod(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("via", "SignalR");
	}
}
