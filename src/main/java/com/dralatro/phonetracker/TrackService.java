package com.dralatro.phonetracker;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * While running, sends every location fix (taken every 5 minutes) with the battery level to each
 * active tracker; stops itself when none is left.
 */
public class TrackService extends Service implements LocationListener {
	LocationManager lm;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (lm == null) {
			lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			String provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
					: LocationManager.NETWORK_PROVIDER;
			lm.requestLocationUpdates(provider, 5 * 60 * 1000, 0, this);
		}
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(Location loc) {
		DBHelper dbhelp = new DBHelper(getApplicationContext());
		dbhelp.open();
		Cursor trackers = dbhelp.GetAllTrackedBy();
		if (!trackers.moveToFirst())
			stopSelf();
		else
			do {
				batteryact.send(getApplicationContext(), trackers.getString(0),
						batteryact.locationMessage(getApplicationContext(), loc));
			} while (trackers.moveToNext());
		trackers.close();
		dbhelp.close();
	}

	@Override
	public void onDestroy() {
		if (lm != null)
			lm.removeUpdates(this);
		super.onDestroy();
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
