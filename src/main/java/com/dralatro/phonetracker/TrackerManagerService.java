package com.dralatro.phonetracker;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

/**
 * Started by the UpTrackService alarm and by tracking changes: starts TrackService for the active
 * trackers (and MovementService the first time), or stops it when nobody tracks the phone.
 */
public class TrackerManagerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DBHelper dbhelp = new DBHelper(getApplicationContext());
		dbhelp.open();
		Cursor trackers = dbhelp.GetAllTrackedBy();
		if (trackers.moveToFirst()) {
			do {
				Intent track = new Intent(getApplicationContext(), TrackService.class);
				track.putExtra("senderTel", trackers.getString(0));
				track.putExtra("str", "Track");
				track.putExtra("Track", "Track");
				startService(track);
			} while (trackers.moveToNext());
			if (Utilities.FirstTimeMovementService) {
				Utilities.FirstTimeMovementService = false;
				startService(new Intent(getApplicationContext(), MovementService.class));
			}
		} else {
			stopService(new Intent(getApplicationContext(), TrackService.class));
		}
		trackers.close();
		dbhelp.close();
		stopSelf();
		return START_NOT_STICKY;
	}
}
