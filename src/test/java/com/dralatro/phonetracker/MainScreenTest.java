package com.dralatro.phonetracker;

import static com.dralatro.phonetracker.Phones.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.dralatro.phonetracker";
	Context app = RuntimeEnvironment.getApplication();
	HubStandIn hub;
	DBHelper db = new DBHelper(app);

	@Before
	public void setUp() throws Exception {
		hub = Phones.startHub();
		db.open();
		db.insertRecentContact("11", "Alice", "5550010");
		db.insertRecentContact("12", "Bob", "5550020");
		db.close();
	}

	@After
	public void tearDown() throws Exception {
		hub.close();
	}

	MainscreenActivity mainScreen() {
		return Robolectric.setupActivity(MainscreenActivity.class);
	}

	Contact checkRow(ListView list, int position) {
		list.getChildAt(position).findViewById(R.id.checkBox1).performClick();
		return (Contact) list.getItemAtPosition(position);
	}

	@Test
	public void recentContactsAreListedAndCheckingARowSelectsIt() {
		ListView list = (ListView) mainScreen().findViewById(R.id.listView1);
		assertEquals(2, list.getCount());
		assertFalse(((Contact) list.getItemAtPosition(1)).isSelected());
		assertTrue(checkRow(list, 1).isSelected());
		assertEquals("Bob", ((Contact) list.getItemAtPosition(1)).getName());
	}

	@Test
	public void rowClickShowsThatContactsLocationsNewestFirst() {
		db.open();
		db.insertLocations("1.0", "2.0", "5550010", "80", "Old street", "", "", "", "");
		db.insertLocations("3.0", "4.0", "5550010", "70", "New street", "", "", "", "hi");
		db.insertLocations("5.0", "6.0", "5550020", "60", "Bob street", "", "", "", "");
		db.close();
		MainscreenActivity main = mainScreen();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LocationsView.class.getName(), intent.getComponent().getClassName());
		assertEquals("5550010", intent.getStringExtra("Number2"));

		ActivityController<LocationsView> controller = Robolectric.buildActivity(LocationsView.class, intent).setup();
		ListView rows = controller.get().getListView();
		assertEquals(2, rows.getCount());
		assertTrue(((String) rows.getItemAtPosition(0)).contains("New street"));
		assertTrue(((String) rows.getItemAtPosition(0)).contains("3.0, 4.0\nBattery: 70%\nhi"));
		db.open();
		db.insertLocations("7.0", "8.0", "5550010", "50", "Newest street", "", "", "", "");
		db.close();
		LocationsView.RefreshLocations();
		assertTrue(((String) controller.get().getListView().getItemAtPosition(0)).contains("Newest street"));
		controller.newIntent(new Intent(app, LocationsView.class).putExtra("Number2", "5550020"));
		assertEquals(1, controller.get().getListView().getCount());
		assertTrue(((String) controller.get().getListView().getItemAtPosition(0)).contains("Bob street"));
	}

	static void assertSharesStoreLink(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text(R.style.Base_Widget_AppCompat_TextView_SpinnerItem), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
				text(R.style.Base_Widget_AppCompat_Toolbar_Button_Navigation) + "\n\n" + STORE_LINK));
	}

	@Test
	public void shareButtonsOfferTheStoreLink() {
		MainscreenActivity main = mainScreen();
		main.findViewById(R.id.shareApp).performClick();
		assertSharesStoreLink(shadowOf(main).getNextStartedActivity());
		ReminderActivity reminder = Robolectric.setupActivity(ReminderActivity.class);
		reminder.findViewById(R.id.sharebutton).performClick();
		assertSharesStoreLink(shadowOf(reminder).getNextStartedActivity());
	}

	@Test
	public void deleteRemovesCheckedContacts() {
		MainscreenActivity main = mainScreen();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		checkRow(list, 0);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_delete));
		assertEquals(1, list.getCount());
		assertEquals("Bob", ((Contact) list.getItemAtPosition(0)).getName());
		db.open();
		assertFalse(db.checkRecent("11"));
		assertTrue(db.checkRecent("12"));
		db.close();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Alice Deleted"));
	}

	@Test
	public void settingsChooseSmsAndRatingPrompts() {
		assertEquals("SignalR", Via.WhichMethod(app));
		MainscreenActivity main = mainScreen();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_settings));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		((ListPreference) settings.findPreference("via")).setValue("SMS");
		((CheckBoxPreference) settings.findPreference("showrate")).setChecked(false);
		assertEquals("SMS", Via.WhichMethod(app));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("showrate", true));
	}

	@Test
	public void facebookShareNeedsTheFacebookApp() {
		MainscreenActivity main = mainScreen();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.action_share).isVisible());
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(app.getPackageManager()).installPackage(facebook);
		menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_share).isVisible());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals("com.facebook.katana", share.getPackage());
		assertEquals(STORE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void locationOffOffersTheSettings() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainscreenActivity main = mainScreen();
		Phones.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.style.Base_Theme_AppCompat_Dialog_MinWidth), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		ShadowAlertDialog.reset();
		mainScreen();
		Phones.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void trackersStayInactiveUntilApprovedAndNumbersMatchWithoutSeparators() {
		db.open();
		db.insertTrackedBy("5550030");
		db.insertTrackedBy("5550040");
		assertTrue(db.checkTrackedBy("5550030"));
		assertEquals(0, db.GetAllTrackedBy().getCount());
		db.ModifyTrackedBy("5550040", "Active");
		Cursor active = db.GetAllTrackedBy();
		assertTrue(active.moveToFirst());
		assertEquals("5550040", active.getString(0));
		assertEquals(1, active.getCount());
		db.deleteTrackedBy("5550030");
		assertFalse(db.checkTrackedBy("5550030"));
		assertEquals("Alice", db.getRecentContactByPhone("(555) 00-10"));
		assertNull(db.getRecentContactByPhone("5550099"));
		assertNull(db.getContact("99"));
		db.close();
		assertFalse(db.db.isOpen());
	}
}
