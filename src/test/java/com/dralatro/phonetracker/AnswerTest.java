package com.dralatro.phonetracker;

import static com.dralatro.phonetracker.Phones.ANSWER;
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

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.ListView;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class AnswerTest {
	Application app = RuntimeEnvironment.getApplication();
	ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	HubStandIn hub;
	Phones.Peer other;

	@Before
	public void setUp() throws Exception {
		hub = Phones.startHub();
		Phones.registerOwnPhone();
		Phones.placePhone();
		other = new Phones.Peer(hub, OTHER);
	}

	@After
	public void tearDown() throws Exception {
		hub.close();
	}

	static Intent saved(PendingIntent pending) {
		return shadowOf(pending).getSavedIntent();
	}

	@Test
	public void pickedContactIsAskedThroughTheHubOrBySms() throws Exception {
		Phones.connectApp();
		Phones.DeviceContacts.rows.add(new String[] { "21", "555 0002", "Olga" });
		MainscreenActivity main = Robolectric.setupActivity(MainscreenActivity.class);
		main.findViewById(R.id.findPeopleBtn).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Intent picked = new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "21"));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
		assertEquals(ReminderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertArrayEquals(new String[] { OTHER, OWN, "osad" }, other.next());
		ListView list = (ListView) main.findViewById(R.id.listView1);
		assertEquals("Olga", ((Contact) list.getItemAtPosition(list.getCount() - 1)).getName());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("via", "SMS").commit();
		main.findViewById(R.id.findPeopleBtn).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("555 0002", sms.getDestinationAddress());
		assertEquals("osad", sms.getText());
	}

	@Test
	public void checkedContactsAreAskedWithoutThePicker() throws Exception {
		Phones.connectApp();
		DBHelper db = new DBHelper(app);
		db.open();
		db.insertRecentContact("21", "Olga", OTHER);
		db.close();
		MainscreenActivity main = Robolectric.setupActivity(MainscreenActivity.class);
		ListView list = (ListView) main.findViewById(R.id.listView1);
		list.getChildAt(1).findViewById(R.id.checkBox1).performClick();
		main.findViewById(R.id.findPeopleBtn).performClick();
		assertArrayEquals(new String[] { OTHER, OWN, "osad" }, other.next());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void registeredContactIsAnsweredWithBatteryLocationAndMessage() throws Exception {
		Phones.addContact("21", "Olga", OTHER);
		Phones.connectApp();
		other.send(OTHER, OWN, "osad");
		Robolectric.buildActivity(batteryact.class, started(batteryact.class)).setup();
		assertArrayEquals(new String[] { OTHER, OWN, ANSWER }, other.next());
		other.send(OTHER, OWN, "osad ?*msg:come home");
		Robolectric.buildActivity(batteryact.class, started(batteryact.class)).setup();
		assertArrayEquals(new String[] { OTHER, OWN, ANSWER + " ?*msg:come home" }, other.next());

		Robolectric.buildActivity(batteryact.class, new Intent(app, batteryact.class).putExtra("senderTel", OWN)
				.putExtra("str", "osad").putExtra("Track", "")).setup();
		DBHelper db = new DBHelper(app);
		db.open();
		Cursor mine = db.getLocations(OWN);
		assertTrue(mine.moveToFirst());
		assertEquals("50", mine.getString(4));
		db.close();
		assertEquals("Location Received", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void receivedLocationIsStoredNotifiedShownDismissedAndShared() throws Exception {
		Phones.DeviceContacts.rows.add(new String[] { "21", OTHER, "Olga" });
		Phones.connectApp();
		ActivityController<LocationsView> open = Robolectric.buildActivity(LocationsView.class,
				new Intent(app, LocationsView.class).putExtra("Number2", OTHER)).setup();
		other.send(OTHER, OWN, "io 80 http://maps.google.com/maps?q=3.5,4.5");
		await(() -> notifications.size() == 1 && open.get().getListView().getCount() == 1);
		Notification first = notifications.getAllNotifications().get(0);
		assertEquals(text(R.style.Base_Widget_AppCompat_Button_Borderless) + " Olga",
				first.extras.getString(Notification.EXTRA_TEXT));
		other.send(OTHER, OWN, "io 70 http://maps.google.com/maps?q=5.5,6.5");
		await(() -> notifications.getAllNotifications().get(0).number == 2);
		assertEquals(1, notifications.size());
		assertTrue(((String) open.get().getListView().getItemAtPosition(0)).contains("5.5, 6.5\nBattery: 70%"));

		Notification grouped = notifications.getAllNotifications().get(0);
		Robolectric.buildActivity(InteristialSample2.class, saved(grouped.actions[0].actionIntent)).setup();
		Intent shown = started(LocationsView.class);
		assertEquals(OTHER, shown.getStringExtra("Number2"));
		assertEquals(0, notifications.size());
		assertTrue(ChatService.contacts2.isEmpty());

		other.send(OTHER, OWN, "io 60 http://maps.google.com/maps?q=7.5,8.5");
		await(() -> notifications.size() == 1);
		Notification again = notifications.getAllNotifications().get(0);
		assertEquals(1, again.number);
		Robolectric.buildActivity(DeleteIntent2.class, saved(again.actions[1].actionIntent)).setup();
		assertEquals(0, notifications.size());
		assertTrue(ChatService.randoms2.isEmpty());

		MainscreenActivity.activityontop = true;
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(app.getPackageManager()).installPackage(facebook);
		other.send(OTHER, OWN, "io 60 http://maps.google.com/maps?q=7.5,8.5 ?*msg:share:see you");
		assertEquals("see you ", started(ShareFB.class).getStringExtra("TextMessage"));
		assertEquals("http://maps.google.com/maps?q=7.5,8.5", ChatService.ToShare);
	}

	@Test
	public void sharingMyLocationAnswersEveryContactWithTheMessage() throws Exception {
		Phones.addContact("21", "Olga", OTHER);
		Phones.connectApp();
		MainscreenActivity main = Robolectric.setupActivity(MainscreenActivity.class);
		main.ShareLocation("on my way");
		Intent answer;
		do
			answer = started(batteryact.class);
		while (!answer.getStringExtra("senderTel").equals(OTHER));
		Robolectric.buildActivity(batteryact.class, answer).setup();
		assertArrayEquals(new String[] { OTHER, OWN, ANSWER + " ?*msg:share:on my way" }, other.next());
	}

	@Test
	public void unknownRequesterNeedsApproval() throws Exception {
		Phones.DeviceContacts.rows.add(new String[] { "41", OTHER, "Olga" });
		Phones.connectApp();
		other.send(OTHER, OWN, "osad");
		Robolectric.buildActivity(SettingsWarn.class, started(SettingsWarn.class)).setup();
		Notification request = notifications.getAllNotifications().get(0);
		assertEquals("Olga " + text(R.string.Request_your_location), request.extras.getString(Notification.EXTRA_TEXT));

		Robolectric.buildActivity(ApprovalActivity.class, saved(request.contentIntent)).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, notifications.size());
		assertTrue(SettingsWarn.contacts.isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());

		other.send(OTHER, OWN, "osad");
		Robolectric.buildActivity(SettingsWarn.class, started(SettingsWarn.class)).setup();
		request = notifications.getAllNotifications().get(0);
		Robolectric.buildActivity(ApprovalActivity.class, saved(request.contentIntent)).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, notifications.size());
		DBHelper db = new DBHelper(app);
		db.open();
		assertEquals(OTHER, db.getContact("41").phone);
		db.close();
		Robolectric.buildActivity(batteryact.class, started(batteryact.class)).setup();
		assertArrayEquals(new String[] { OTHER, OWN, ANSWER }, other.next());

		Robolectric.buildActivity(batteryact.class, saved(request.actions[0].actionIntent)).setup();
		assertArrayEquals(new String[] { OTHER, OWN, ANSWER }, other.next());
		db.open();
		assertEquals(1, db.GetAllTrackedBy().getCount());
		db.close();
		assertEquals(TrackerManagerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void notificationIdIsReadAsIntOrStringAndItsGroupingIsDropped() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		manager.notify(123, notification);
		SettingsWarn.randoms.add(123);
		SettingsWarn.notifications.add(notification);
		SettingsWarn.contacts.add("Olga");
		Robolectric.buildActivity(DeleteIntent.class, new Intent().putExtra("NotificationId", "123")).setup();
		assertTrue(SettingsWarn.randoms.isEmpty() && SettingsWarn.notifications.isEmpty() && SettingsWarn.contacts.isEmpty());
		manager.notify(7, notification);
		ChatService.randoms2.add(7);
		ChatService.notifications2.add(notification);
		ChatService.contacts2.add("Olga");
		Robolectric.buildActivity(DeleteIntent2.class, new Intent().putExtra("NotificationId", 7)).setup();
		assertTrue(ChatService.randoms2.isEmpty() && ChatService.notifications2.isEmpty() && ChatService.contacts2.isEmpty());
		assertEquals(0, notifications.size());
	}

	@Test
	public void answerWaitsForTheHubAndIsRetried() throws Exception {
		batteryact.send(app, OTHER, ANSWER);
		await(() -> {
			Intent service = shadowOf(app).getNextStartedService();
			return service != null && service.getComponent().getClassName().equals(ChatService.class.getName());
		});
		assertFalse(other.received.size() > 0);
		Phones.connectApp();
		assertArrayEquals(new String[] { OTHER, OWN, ANSWER }, other.next());
	}
}
