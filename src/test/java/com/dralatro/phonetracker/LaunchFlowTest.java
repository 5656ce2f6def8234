package com.dralatro.phonetracker;

import static com.dralatro.phonetracker.Phones.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
	Application app = RuntimeEnvironment.getApplication();
	LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void setUp() throws Exception {
		Phones.startHub().close();
	}

	/** A geocoder that knows one address, and the thread that last asked it. */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		static Thread askedOn;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			askedOn = Thread.currentThread();
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "1 Main Street");
			address.setAddressLine(1, "Centre");
			address.setAddressLine(2, "Springfield");
			address.setCountryName("Freedonia");
			return Arrays.asList(address);
		}
	}

	@Test
	public void startButtonStoresAgreementAndAgreedUserGoesOnAfterTwoSeconds() {
		SplashActivitynew splash = Robolectric.setupActivity(SplashActivitynew.class);
		ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
		Button start = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals("START", start.getText().toString());
		start.performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("is_agreed_policy", false));
		assertEquals(PreInteristial.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		SplashActivitynew again = Robolectric.setupActivity(SplashActivitynew.class);
		assertEquals(0, ((ViewGroup) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertFalse(again.isFinishing());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(PreInteristial.class.getName(), next.getComponent().getClassName());
	}

	PreInteristial preInterstitial(boolean network) {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
		PreInteristial pre = Robolectric.setupActivity(PreInteristial.class);
		if (network) {
			shadowOf(lm).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
			Phones.await(() -> shown(pre, R.id.textViewStreet).startsWith("Street: "));
		}
		ShadowLooper.idleMainLooper();
		return pre;
	}

	String shown(PreInteristial pre, int id) {
		return ((TextView) pre.findViewById(id)).getText().toString();
	}

	@Test
	@Config(shadows = AddressGeocoder.class)
	public void preInterstitialTurnsWifiOnWaitsFourSecondsAndShowsTheAddress() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		PreInteristial pre = preInterstitial(true);
		assertTrue(wifi.isWifiEnabled());
		Button button = (Button) pre.findViewById(R.id.bttntoNewWindoww);
		assertFalse(button.isEnabled());
		assertEquals("Please wait...", button.getText().toString());
		assertEquals("Street: 1 Main Street", shown(pre, R.id.textViewStreet));
		assertEquals("Country: Freedonia", shown(pre, R.id.textViewCountry));
		assertNotSame(Looper.getMainLooper().getThread(), AddressGeocoder.askedOn);
		assertEquals(View.VISIBLE, pre.findViewById(R.id.MiddleLayout).getVisibility());
		Phones.await(button::isEnabled);
		assertEquals(text(R.string.ContinueText), button.getText().toString());
		button.performClick();
		assertEquals(InteristialSample.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void preInterstitialFallsBackWithoutLocationOrAddress() {
		PreInteristial pre = preInterstitial(true);
		assertEquals(View.GONE, pre.findViewById(R.id.MiddleLayout).getVisibility());
		assertEquals(View.VISIBLE, pre.findViewById(R.id.btnContinue).getVisibility());

		pre = preInterstitial(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.LocationSettingMsg), shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, pre.findViewById(R.id.MiddleLayout).getVisibility());
		assertEquals(View.VISIBLE, pre.findViewById(R.id.textviewMessage).getVisibility());
		pre.findViewById(R.id.btnContinue).performClick();
		assertEquals(InteristialSample.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void interstitialStepGoesOnWhenNoAdLoadsOrAdsAreOff() {
		InteristialSample step = Robolectric.setupActivity(InteristialSample.class);
		assertEquals(SplashScreen.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
		assertTrue(step.isFinishing());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ads", "off").commit();
		step = Robolectric.setupActivity(InteristialSample.class);
		assertNull(step.interstitial);
		assertEquals(SplashScreen.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
	}

	void enterPhone(String number) {
		Robolectric.setupActivity(SplashScreen.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(number);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	@Test
	public void firstStartRegistersTheOwnPhone() {
		enterPhone("55501");
		assertEquals("Incorrect Phone Number", ShadowToast.getTextOfLatestToast());
		DBHelper db = new DBHelper(app);
		db.open();
		assertFalse(db.checkRecent("-2"));
		db.close();
		enterPhone("555-0001");
		db.open();
		assertEquals("5550001", db.getContact("-2").phone);
		assertTrue(db.checkRecent("-2"));
		assertEquals(1, db.GetAllTrackedBy().getCount());
		db.close();
		assertEquals("5550001", Phones.started(batteryact.class).getStringExtra("senderTel"));
		assertEquals(TrackerManagerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Phones.started(MainscreenActivity.class);

		ShadowAlertDialog.reset();
		Robolectric.setupActivity(SplashScreen.class);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Phones.started(MainscreenActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void smsModeAsksNoPhoneNumber() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("via", "SMS").commit();
		Robolectric.setupActivity(SplashScreen.class);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Phones.started(MainscreenActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
