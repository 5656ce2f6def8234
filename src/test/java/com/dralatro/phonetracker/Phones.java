package com.dralatro.phonetracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;

import hubstandin.HubStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler3;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: the hub stand-in, a second phone on it, the device's contacts and the app's state. */
class Phones {
	static final String OWN = "5550001";
	static final String OTHER = "5550002";

	/** Clears the app's static state, which outlives a test, and starts a hub stand-in. */
	static HubStandIn startHub() throws Exception {
		ChatService.ErrorCounter = 2;
		if (ChatService.connection != null)
			ChatService.connection.stop();
		ChatService.connection = null;
		ChatService.proxy = null;
		ChatService.sub = null;
		ChatService.openedCorrectly.set(false);
		ChatService.randoms2.clear();
		ChatService.notifications2.clear();
		ChatService.contacts2.clear();
		SettingsWarn.randoms.clear();
		SettingsWarn.notifications.clear();
		SettingsWarn.contacts.clear();
		Utilities.outbound.clear();
		Utilities.FirstTimeMovementService = false;
		MainscreenActivity.activityontop = false;
		MainscreenActivity.aftercontactselected = false;
		LocationsView.staticact = null;
		LocationsView.Locationsactivityontop = false;
		DeviceContacts.rows.clear();
		startedActivities.clear();
		Robolectric.setupContentProvider(DeviceContacts.class, "com.android.contacts");
		HubStandIn hub = new HubStandIn(0);
		System.setProperty("hub.address", "127.0.0.1:" + hub.getPort());
		return hub;
	}

	/** Registers the own phone as SplashScreen does. */
	static void registerOwnPhone() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.open();
		db.insertRecentContact("-2", "My Phone", OWN);
		db.insertContact("-2", "My Phone", OWN);
		db.close();
	}

	static void addContact(String id, String name, String phone) {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.open();
		db.insertContact(id, name, phone);
		db.close();
	}

	/** Starts ChatService and waits until it has registered the own phone on the hub. */
	static ChatService connectApp() {
		ChatService service = Robolectric.buildService(ChatService.class).create().startCommand(0, 1).get();
		await(() -> ChatService.openedCorrectly.get());
		return service;
	}

	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 25000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** A second phone on the hub, as the app's hub client sees it. */
	static class Peer {
		final HubConnection connection;
		final HubProxy proxy;
		final BlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();

		Peer(HubStandIn hub, String phone) throws Exception {
			connection = new HubConnection("http://127.0.0.1:" + hub.getPort() + "/signalr");
			proxy = connection.createHubProxy("MyHub");
			proxy.on("addChatMessage", new SubscriptionHandler3<String, String, String>() {
				public void run(String to, String from, String text) {
					received.add(new String[] { to, from, text });
				}
			}, String.class, String.class, String.class);
			connection.start().get(5, TimeUnit.SECONDS);
			proxy.invoke("SendPhoneNumber", phone).get(5, TimeUnit.SECONDS);
		}

		void send(String from, String to, String text) throws Exception {
			proxy.invoke("SendChatMessage", from, to, text).get(5, TimeUnit.SECONDS);
		}

		/** The next message, waiting while the main looper runs. */
		String[] next() {
			await(() -> !received.isEmpty());
			return received.poll();
		}
	}

	/** The device's contacts: rows of (_id, number, display name). */
	public static class DeviceContacts extends ContentProvider {
		static final List<String[]> rows = new ArrayList<String[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String[] columns = projection != null ? projection : new String[] { "_id", "data1", "data2", "display_name" };
			MatrixCursor cursor = new MatrixCursor(columns);
			for (String[] row : rows) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++)
					values[i] = columns[i].equals("_id") ? row[0] : columns[i].equals("data1") ? row[1]
							: columns[i].equals("display_name") ? row[2] : columns[i].equals("data2") ? "2" : null;
				cursor.addRow(values);
			}
			return cursor;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static final String ANSWER = "io 50 http://maps.google.com/maps?q=1.5,2.5";

	/** Puts the phone at 1.5,2.5 with half its battery, as the answer above says. */
	static void placePhone() {
		Context app = RuntimeEnvironment.getApplication();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(1.5);
		location.setLongitude(2.5);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	static final List<Intent> startedActivities = new ArrayList<Intent>();

	/** Waits for the app to start an activity of this class; the others stay for later calls. */
	static Intent started(Class<?> activity) {
		await(() -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
				startedActivities.add(i);
			return startedActivities.stream().anyMatch(i -> i.getComponent().getClassName().equals(activity.getName()));
		});
		Intent found = startedActivities.stream().filter(i -> i.getComponent().getClassName().equals(activity.getName()))
				.findFirst().get();
		startedActivities.remove(found);
		return found;
	}
}
