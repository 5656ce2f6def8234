package com.dralatro.phonetracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Answers a location request with the battery level and the position, and shows nothing. Track
 * "Track" makes the sender an active tracker, Track "Stop" only lets tracking end.
 */
public class batteryact extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("NotificationId"))
			DeleteIntent.clear(this, SettingsWarn.randoms, SettingsWarn.notifications, SettingsWarn.contacts);
		String senderTel = extras.getString("senderTel");
		String track = extras.getString("Track", "");
		if (track.equals("Track")) {
			DBHelper dbhelp = new DBHelper(this);
			dbhelp.open();
			dbhelp.ModifyTrackedBy(senderTel, "Active");
			dbhelp.close();
		}
		if (track.equals("Track") || track.equals("Stop"))
			startService(new Intent(this, TrackerManagerService.class));
		if (!track.equals("Stop"))
			answer(getApplicationContext(), senderTel, extras.getString("str", ""));
		finish();
	}

	/** Sends the position once: the last known fix, else a single update. */
	static void answer(final Context context, final String senderTel, String str) {
		final String text = str.contains("?*msg:") ? " ?*msg:" + str.substring(str.indexOf("?*msg:") + 6) : "";
		LocationManager lm = (LocationManager) context.getSystemService(LOCATION_SERVICE);
		Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null)
			last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (last != null) {
			send(context, senderTel, locationMessage(context, last) + text);
			return;
		}
		String provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
		lm.requestSingleUpdate(provider, new LocationListener() {
			public void onLocationChanged(Location loc) {
				send(context, senderTel, locationMessage(context, loc) + text);
			}

			public void onProviderDisabled(String provider) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		}, Looper.getMainLooper());
	}

	static String locationMessage(Context context, Location loc) {
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
				/ battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return "io " + level + " http://maps.google.com/maps?q=" + loc.getLatitude() + "," + loc.getLongitude();
	}

	/**
	 * Sends an answer: to the own phone through SplashScreen.sendMsgToMe, by SMS in SMS mode, else
	 * through the hub, starting ChatService and trying again every 20 s, three times at most, while
	 * it is not connected.
	 */
	static void send(final Context context, final String senderTel, final String message) {
		DBHelper dbhelp = new DBHelper(context);
		dbhelp.open();
		final Contact me = dbhelp.getContact("-2");
		dbhelp.close();
		if (me != null && me.phone.equals(senderTel.replaceAll("[\\s\\-()]", ""))) {
			SplashScreen.sendMsgToMe(context, message, senderTel);
		} else if (Via.WhichMethod(context).equals("SMS")) {
			SmsManager.getDefault().sendTextMessage(senderTel, null, message, null, null);
		} else {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				int retries = 0;

				@Override
				public void run() {
					try {
						ChatService.proxy.invoke("SendChatMessage", me.phone, senderTel, message).get(20, TimeUnit.SECONDS);
						timer.cancel();
					} catch (Exception e) {
						if (++retries > 3)
							timer.cancel();
						else
							context.startService(new Intent(context, ChatService.class));
					}
				}
			}, 0, 20 * 1000);
		}
	}
}
