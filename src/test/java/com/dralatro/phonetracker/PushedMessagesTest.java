package com.dralatro.phonetracker;

import static com.dralatro.phonetracker.Phones.OTHER;
import static com.dralatro.phonetracker.Phones.OWN;
import static com.dralatro.phonetracker.Phones.await;
import static com.dralatro.phonetracker.Phones.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushedMessagesTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	HubStandIn hub;
	Phones.Peer other;

	@Before
	public void setUp() throws Exception {
		hub = Phones.startHub();
		Phones.registerOwnPhone();
		other = new Phones.Peer(hub, OTHER);
		Phones.connectApp();
	}

	@After
	public void tearDown() throws Exception {
		hub.close();
	}

	Notification pushed(String message) throws Exception {
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		other.send(OTHER, OWN, message);
		await(() -> notifications.size() == 1);
		return notifications.getAllNotifications().get(0);
	}

	static String title(Notification notification) {
		return notification.extras.getString(Notification.EXTRA_TITLE);
	}

	static Intent opened(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void rateRequestOpensTheRateDialogWhoseButtonsTurnPromptsOff() throws Exception {
		prefs.edit().putBoolean("showrate", false).commit();
		other.send(OTHER, OWN, "Rate");
		other.send(OTHER, OWN, "GM hello");
		await(() -> notifications.size() > 0);
		assertEquals("Find near by friends", title(notifications.getAllNotifications().get(0)));
		assertEquals(1, notifications.size());
		prefs.edit().putBoolean("showrate", true).commit();
		Notification rate = pushed("Rate");
		assertEquals(text(R.style.Base_Widget_AppCompat_Spinner), title(rate));
		int[] buttons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE };
		String[] sent = { "market://details?id=com.dralatro.phonetracker", "Needs Improvement!", "Very bad I don't like!" };
		for (int i = 0; i < 3; i++) {
			prefs.edit().putBoolean("showrate", true).commit();
			RateActivity activity = Robolectric.buildActivity(RateActivity.class, opened(rate)).setup().get();
			ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
			ShadowLooper.idleMainLooper();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(sent[i], i == 0 ? intent.getDataString()
					: ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
			assertFalse(prefs.getBoolean("showrate", true));
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void adsSwitchesSetTheAdsPreference() throws Exception {
		String[][] switches = { { "adsonon", "agr" }, { "adson", "on" }, { "adsoff", "off" } };
		for (String[] s : switches) {
			other.send(OTHER, OWN, s[0]);
			await(() -> s[1].equals(prefs.getString("ads", "")));
		}
		InteristialSample step = Robolectric.setupActivity(InteristialSample.class);
		assertEquals(null, step.interstitial);
	}

	@Test
	public void nearbyFriendsMessagesNotifyAndOpenTheInterstitialStep() throws Exception {
		Notification invite = pushed("GM Invite");
		assertEquals(text(R.style.Base_Widget_AppCompat_ActionButton), title(invite));
		assertEquals(InteristialSample.class.getName(), opened(invite).getComponent().getClassName());
		Notification news = pushed("GM Ten friends are near you");
		assertEquals("Ten friends are near you", news.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(InteristialSample.class.getName(), opened(news).getComponent().getClassName());
	}

	@Test
	public void unknownNumberIsAnsweredWithAnInvitation() throws Exception {
		MainscreenActivity main = Robolectric.buildActivity(MainscreenActivity.class).create().get();
		main.new LongOperation().doInBackground(OWN, "5559999", "");
		await(() -> notifications.size() == 1);
		Notification notFound = notifications.getAllNotifications().get(0);
		assertEquals(text(R.style.Base_Widget_AppCompat_ListView_DropDown), title(notFound));
		Intent share = opened(notFound);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(MainScreenTest.STORE_LINK));
	}
}
