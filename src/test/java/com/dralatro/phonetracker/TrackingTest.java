package com.dralatro.phonetracker;

import static com.dralatro.phonetracker.Phones.OTHER;
import static com.dralatro.phonetracker.Phones.OWN;
import static com.dralatro.phonetracker.Phones.await;
import static com.dralatro.phonetracker.Phones.started;
import static com.dralatro.phonetracker.Phones.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import hubstandin.HubStandIn;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	Application app = RuntimeEnvironment.getApplication();
	ShadowApplication shadowApp = shadowOf(app);
	ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	HubStandIn hub;
	DBHelper db = new DBHelper(app);

	@Before
	public void setUp() throws Exception {
		hub = Phones.startHub();
		Phones.registerOwnPhone();
		Phones.placePhone();
		ChatService.globalctx = app;
		MovementService.Stable = false;
		MovementService.PreviouslyStopped = false;
	}

	@After
	public void tearDown() throws Exception {
		hub.close();
	}

	List<Intent> startedServices(Class<?> service) {
		List<Intent> all = shadowApp.getAllStartedServices();
		all.removeIf(i -> !i.getComponent().getClassName().equals(service.getName()));
		return all;
	}

	boolean stopped(Class<?> service) {
		for (Intent i; (i = shadowApp.getNextStoppedService()) != null;)
			if (i.getComponent().getClassName().equals(service.getName()))
				return true;
		return false;
	}

	@Test
	public void trackAndStopMessagesStartAndEndTracking() throws Exception {
		Phones.addContact("21", "Olga", OTHER);
		db.open();
		db.insertTrackedBy(OWN);
		db.ModifyTrackedBy(OWN, "Active");
		db.close();
		Phones.Peer other = new Phones.Peer(hub, OTHER);
		Phones.connectApp();
		shadowApp.clearStartedServices();
		other.send(OTHER, OWN, "Track");
		Robolectric.buildActivity(batteryact.class, started(batteryact.class)).setup();
		assertEquals(text(R.style.Base_Widget_AppCompat_Light_ActionBar_TabText),
				notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		assertArrayEquals(new String[] { OTHER, OWN, Phones.ANSWER }, other.next());
		assertEquals(1, startedServices(TrackerManagerService.class).size());

		shadowApp.clearStartedServices();
		Robolectric.buildService(TrackerManagerService.class).create().startCommand(0, 1);
		assertEquals(2, startedServices(TrackService.class).size());
		shadowApp.clearStartedServices();
		Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
		assertEquals(2, startedServices(TrackService.class).size());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertTrue(alarms.getScheduledAlarms().stream().anyMatch(alarm -> shadowOf(alarm.operation).getSavedIntent()
				.getComponent().getClassName().equals(TrackerManagerService.class.getName())));

		ServiceController<TrackService> tracking = Robolectric.buildService(TrackService.class).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(9.5);
		fix.setLongitude(10.5);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new String[] { OTHER, OWN, "io 50 http://maps.google.com/maps?q=9.5,10.5" }, other.next());
		db.open();
		Cursor mine = db.getLocations(OWN);
		assertTrue(mine.moveToFirst());
		assertEquals("9.5", mine.getString(1));

		other.send(OTHER, OWN, "Stop");
		Robolectric.buildActivity(batteryact.class, started(batteryact.class)).setup();
		assertTrue(notifications.getAllNotifications().stream().anyMatch(n -> n.extras.getString(Notification.EXTRA_TITLE)
				.equals(text(R.style.Base_Widget_AppCompat_Light_ActionBar_TabView))));
		assertFalse(db.checkTrackedBy(OTHER));
		db.deleteTrackedBy(OWN);
		db.close();
		tracking.get().onLocationChanged(fix);
		assertTrue(shadowOf(tracking.get()).isStoppedBySelf());
		assertTrue(other.received.isEmpty());
		tracking.destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void trackerManagerStartsMovementOnceAndStopsTrackingWithoutTrackers() {
		Robolectric.buildService(TrackerManagerService.class).create().startCommand(0, 1);
		assertTrue(stopped(TrackService.class));
		db.open();
		db.insertTrackedBy(OTHER);
		db.ModifyTrackedBy(OTHER, "Active");
		db.close();
		Utilities.FirstTimeMovementService = true;
		Robolectric.buildService(TrackerManagerService.class).create().startCommand(0, 1);
		assertEquals(1, startedServices(MovementService.class).size());
		assertFalse(Utilities.FirstTimeMovementService);
		assertEquals(OTHER, startedServices(TrackService.class).get(0).getStringExtra("senderTel"));
		Robolectric.buildService(TrackerManagerService.class).create().startCommand(0, 1);
		assertEquals(1, startedServices(MovementService.class).size());
	}

	MovementService movement;

	/** A reading taken this many seconds after the last: the service's clock times move back by as much. */
	void reading(int seconds, float x) {
		long[] times = { movement.prevtimestable, movement.TimelastStop, movement.PrevTimePrevStopped,
				movement.PrevTimePrevRunning, movement.DecTime };
		for (int i = 0; i < times.length; i++)
			times[i] = times[i] == 0 ? 0 : times[i] - seconds * 1000L;
		movement.prevtimestable = times[0];
		movement.TimelastStop = times[1];
		movement.PrevTimePrevStopped = times[2];
		movement.PrevTimePrevRunning = times[3];
		movement.DecTime = times[4];
		movement.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, 0, 9.8f }).build());
	}

	MovementService startMovement() {
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		movement = Robolectric.buildService(MovementService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(sensors).hasListener(movement));
		return movement;
	}

	@Test
	public void stillPhoneStopsTrackingAndComesBackInSevenMinutes() {
		db.open();
		db.insertTrackedBy(OTHER);
		db.ModifyTrackedBy(OTHER, "Active");
		db.close();
		MovementService.PreviouslyStopped = true;
		startMovement();
		reading(0, 1);
		assertEquals(1, movement.prevx, 0);
		assertEquals(0, movement.countStops + movement.countRuns);
		reading(1, 1);
		reading(31, 1);
		assertTrue(stopped(TrackService.class));
		assertTrue(shadowOf(movement).isStoppedBySelf());
		assertFalse(shadowOf(sensors).hasListener(movement));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(MovementService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(System.currentTimeMillis() + 7 * 60 * 1000, alarm.triggerAtTime, 1000);
	}

	@Test
	public void movingAgainAfterBeingStableRestartsTracking() {
		MovementService.Stable = true;
		MovementService.PreviouslyStopped = true;
		startMovement();
		reading(0, 1);
		reading(1, 3);
		reading(81, 5);
		assertFalse(MovementService.Stable);
		assertEquals(1, startedServices(TrackerManagerService.class).size());
		assertTrue(shadowOf(movement).isStoppedBySelf());
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void mostlyStillReadingsOverFiveMinutesStopTracking() {
		MovementService.Stable = true;
		startMovement();
		reading(0, 1);
		reading(1, 3);
		reading(1, 3);
		reading(299, 3);
		assertFalse(shadowOf(movement).isStoppedBySelf());
		reading(2, 3);
		assertTrue(MovementService.PreviouslyStopped);
		assertTrue(stopped(TrackService.class));
		assertTrue(shadowOf(movement).isStoppedBySelf());
	}
}
