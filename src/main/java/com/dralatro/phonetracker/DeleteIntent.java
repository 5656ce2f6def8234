package com.dralatro.phonetracker;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Dismisses a location request notification (extra NotificationId, an int or a String) and drops
 * it from SettingsWarn's grouping lists.
 */
public class DeleteIntent extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clear(this, SettingsWarn.randoms, SettingsWarn.notifications, SettingsWarn.contacts);
		finish();
	}

	/** Cancels the notification NotificationId and removes its entry from the grouping lists. */
	static void clear(Activity activity, ArrayList<Integer> randoms, ArrayList<Notification> notifications,
			ArrayList<String> contacts) {
		int id = Integer.parseInt(String.valueOf(activity.getIntent().getExtras().get("NotificationId")));
		((NotificationManager) activity.getSystemService(NOTIFICATION_SERVICE)).cancel(id);
		int index = randoms.indexOf(id);
		if (index >= 0) {
			randoms.remove(index);
			notifications.remove(index);
			contacts.remove(index);
		}
	}
}
