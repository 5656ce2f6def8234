/*
 * Turns an incoming request from a phone number into a status-bar notification, then closes
 * without keeping any screen. onCreate reads the sender number, resolves it to a contact name
 * through the phone's contacts or the local database, and builds intents for ApprovalActivity and
 * batteryact that all carry one notification id. Three static lists, kept index-aligned, map each
 * contact name to its notification id and latest notification, so repeat requests from one contact
 * update a single notification with a rising count. A location listener and an inner AsyncTask
 * send a reply with the battery level and a map link, either through a SignalR hub or by SMS.
 */
package com.dralatro.phonetracker;

import android.util.Log;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.view.Menu;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

@SuppressWarnings("unused")
public class SettingsWarn extends Activity {
	AlertDialog ad;
	/**
	 * Number of the latest requester; being static, it is shared by every instance and by the
	 * location listener, and each new request overwrites it.
	 */
	public static String senderTel;
	/**
	 * randoms, notifications and contacts are parallel lists: entry i of each belongs to the same
	 * contact name, so they must only grow together, as onCreate does for a new name.
	 */
	public static ArrayList<Integer> randoms = new ArrayList<Integer>();
	public static ArrayList<Notification> notifications = new ArrayList<Notification>();
	public static ArrayList<String> contacts = new ArrayList<String>();
	boolean gps_enabled = false;
	boolean network_enabled = false;
	LocationListener locationListener;
	LocationManager lm;
	Context ctx;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	String contactName = "";
	/**
	 * Battery text put into each reply message; if it is null, string concatenation writes the
	 * word null.
	 */
	public static String batteryLevel;
	Random r = new Random();
	String ContactId = "";
	/**
	 * Latest created instance, published statically in onCreate.
	 */
	public static Activity CallingActivity;
	public static IntentFilter batteryLevelFilter;
	public static final String HUB_URL = "http://203.0.113.10:8080/signalr";
	public static final String CONNECTION_QUERYSTRING = "myVal=1";
	public static final String HUB_NAME = "MyHub";
	public static final String SERVER_ADDRESS = "203.0.113.10:8080";

	/**
	 * Sends one chat message through the shared ChatService hub proxy, passing its three string
	 * arguments in order to the hub method SendChatMessage. doInBackground only schedules the
	 * Timer and returns at once, so the task finishing says nothing about delivery; the sending
	 * happens on the Timer's own thread.
	 */
	class LongOperation extends AsyncTask<String, Integer, String> {

		/**
		 * Starts true, is set false only after a successful invoke, and any failed try sets it
		 * back to true, so it reflects the latest attempt.
		 */
		boolean flagError = true;
		Timer timer = new Timer();

		@Override
		protected String doInBackground(final String... params) {
			// Retries every 20 seconds until the message has been sent once, or gives up after four
			// tries without a network.
			timer.scheduleAtFixedRate(new TimerTask() {
				// Counts runs; the no-network give-up check needs counter above 3, so it can fire
				// at the earliest on the fourth run, about 60 seconds in (runs at 0, 20, 40 and 60
				// s).
				int counter = 0;

				@Override
				public void run() {
					counter++;
					try {
						// The connection is restarted only when it reports Disconnected, and each
						// get() blocks the timer thread until start or invoke finishes, so one run
						// never overlaps the next send.
						Platform.loadPlatformComponent(new AndroidPlatformComponent());
						if (ChatService.connection.getState() == ConnectionState.Disconnected)
							ChatService.connection.start().get();

						ChatService.proxy.invoke("SendChatMessage", params[0], params[1], params[2]).get();

						flagError = false;

					} catch (InterruptedException e) {
						flagError = true;
						e.printStackTrace();
					} catch (ExecutionException e) {
						flagError = true;
						e.printStackTrace();
					}

					// Cancelling from inside run stops later runs; this run still goes on to the
					// network check below.
					if (!flagError) {
						timer.cancel();
					}
					// While a network is present the timer keeps retrying; it stops here only when
					// there is none, from the fourth run on.
					if (!isNetworkConnectionAvailable() && counter > 3) {
						// run() executes on the Timer thread, and the toast has to be shown on the
						// UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ctx, "Sorry! Message was not sent check network connection",
										Toast.LENGTH_LONG).show();
							}
						});
						timer.cancel();

					}

				}
			}, 0, 1000 * 20);
			return "";

		}

		/**
		 * Treats CONNECTING as available, so a network that is still coming up does not end the
		 * retries; no active network gives false.
		 */
		boolean isNetworkConnectionAvailable() {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null)
				return false;
			NetworkInfo.State network = info.getState();
			return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
		}
	}

	/**
	 * Sets contactName and ContactId for senderTel. It scans every phone row of the contacts
	 * provider and takes the first whose number matches, but only if senderTel has at least 7
	 * characters; without such a row it uses a name saved in the local database, marked by
	 * ContactId "-2", and finally the raw number as both name and id.
	 */
	void SearchForContact() {
		String[] mProjection = { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
		ContentResolver cr = getApplicationContext().getContentResolver();
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				null, null, null);
		boolean found = false;

		Log.i("osad", "Try to Find a contact");
		Log.i("osad sender", SettingsWarn.senderTel);
		if (cursor != null)
			while (cursor.moveToNext()) {
				// Numbers are compared without spaces, dashes and parentheses, in both directions
				String msisdnData =
						cursor.getString(cursor.getColumnIndex(
								ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[\\s\\-()]", "");
				// Example: sender "+1 555-0100" becomes "+15550100"; a stored "5550100" gives
				// matchResult -1 but matchResultReverse 2, which counts as a match. An equal
				// number is caught by the forward test at position 0.
				int matchResult = msisdnData.indexOf(SettingsWarn.senderTel.replaceAll("[\\s\\-()]", ""), 0);
				int matchResultReverse = SettingsWarn.senderTel.replaceAll("[\\s\\-()]", "")
						.indexOf(msisdnData, 0);
				if ((matchResult >= 0) || (matchResultReverse > 0)) {
					// The length check uses senderTel as received, formatting included; a matching
					// row is skipped when the number is shorter, and the scan goes on.
					if (SettingsWarn.senderTel.length() >= 7) {
						contactName = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						ContactId = cursor.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
						found = true;
						break;
					}
				}
			}
		if (!found) {
			DBHelper dbhelper = new DBHelper(getApplicationContext());
			dbhelper.open();
			String contactNameDB = dbhelper.getRecentContactByPhone(SettingsWarn.senderTel);
			if (contactNameDB != null) {
				contactName = contactNameDB;
				ContactId = "-2";
			} else {
				contactName = SettingsWarn.senderTel;
				ContactId = SettingsWarn.senderTel;
			}

			dbhelper.close();
		}
		cursor.close();
	}

	/**
	 * Expects the extras "senderTel" and "str"; "str" is passed on unchanged to the intents built
	 * here, and the activity finishes as soon as the notification is posted.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_warn);
		ctx = this;
		CallingActivity = this;
		locationListener = new MyLocationListener();

		Bundle bundle = getIntent().getExtras();
		senderTel = bundle.getString("senderTel");
		Log.i("Sender Tel", senderTel);
		SearchForContact();
		// x stays 0 for a contact name that already has a notification; the else branch below uses
		// that contact's stored id instead.
		int x = 0;
		if (!contacts.contains(contactName)) {
			// Ids are drawn from 0 to 9,999,999 and redrawn while already taken, so each contact
			// name gets a distinct notification id for the life of the process.
			x = r.nextInt(10000000);
			while (randoms.contains(x))
				x = r.nextInt(10000000);

			randoms.add(x);
		}
		Intent allIntent = new Intent(this, ApprovalActivity.class);
		allIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		allIntent.putExtra("str", getIntent().getExtras().getString("str"));
		allIntent.putExtra("senderTel", senderTel);
		allIntent.putExtra("ContactId", ContactId);
		allIntent.putExtra("ContactName", contactName);
		Log.i("ContactId", ContactId);

		Intent batteryIntent = new Intent(this, batteryact.class);
		batteryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		batteryIntent.putExtra("str", getIntent().getExtras().getString("str"));
		batteryIntent.putExtra("senderTel", senderTel);
		batteryIntent.putExtra("ContactId", "-3000");
		batteryIntent.putExtra("ContactName", contactName);

		// Same target as the battery intent but with the resolved ContactId and a "Track" extra;
		// it backs the notification's action button.
		Intent TrackIntent = new Intent(this, batteryact.class);
		TrackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TrackIntent.putExtra("str", getIntent().getExtras().getString("str"));
		TrackIntent.putExtra("senderTel", senderTel);
		TrackIntent.putExtra("ContactId", ContactId);
		TrackIntent.putExtra("ContactName", contactName);
		TrackIntent.putExtra("Track", "Track");
		DBHelper dbhelper = new DBHelper(getApplicationContext());
		dbhelper.open();
		// Records the sender in the tracked-by table once; the check keeps a repeat request from
		// adding another row.
		if (!dbhelper.checkTrackedBy(senderTel)) {
			dbhelper.insertTrackedBy(senderTel);
		}
		dbhelper.close();
		Intent denyIntent = new Intent(this, batteryact.class);
		denyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		denyIntent.putExtra("str", "deny");
		denyIntent.putExtra("senderTel", senderTel);
		Log.i("Original x", x + "");
		allIntent.putExtra("NotificationId", x);
		batteryIntent.putExtra("NotificationId", x);
		TrackIntent.putExtra("NotificationId", x);
		denyIntent.putExtra("NotificationId", x);
		// Request codes come from the clock cast to int; with FLAG_UPDATE_CURRENT, a PendingIntent
		// that matches an existing one by request code and intent takes the newer extras.
		PendingIntent.getActivity(this, (int) System.currentTimeMillis(), batteryIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pITrack = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), TrackIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pIAll = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), allIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Tapping the notification opens ApprovalActivity through pIAll; its single action button
		// opens batteryact with the Track extra.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setContentTitle(getString(R.string.title_track_approval))
				.setContentText(contactName + " " + getString(R.string.Request_your_location))
				.setSmallIcon(R.drawable.app_deny).setContentIntent(pIAll)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(contactName + " "
						+ getString(R.string.Request_your_location)))
				.addAction(R.drawable.app_grey, getString(R.string.menu_track), pITrack);
		Notification n = new Notification();
		Notification previousNotification = new Notification();
		int previous = 0;
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// First request from this name: the count starts at 1, and the notification is appended at
		// the index where randoms received its id above, which keeps the three lists aligned.
		if (!contacts.contains(contactName)) {

			mBuilder.setNumber(1);
			// Dismissing the notification starts DeleteIntent with this notification's id.
			Intent deleteIntent = new Intent(this, DeleteIntent.class);
			deleteIntent.putExtra("NotificationId", x + "");
			mBuilder.setDeleteIntent(PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
					deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			n = mBuilder.build();
			notifications.add(n);
			contacts.add(contactName);
		} else {
			// A request from this contact is already shown: update that notification and its count
			Log.i("notification", " Contact name " + contactName);
			Intent allIntent2 = new Intent(this, ApprovalActivity.class);
			allIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			allIntent2.putExtra("str", getIntent().getExtras().getString("str"));
			allIntent2.putExtra("senderTel", senderTel);
			allIntent2.putExtra("ContactId", ContactId);
			allIntent2.putExtra("ContactName", contactName);
			Log.i("ContactId", ContactId);
			Intent batteryIntent2 = new Intent(this, batteryact.class);
			batteryIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			batteryIntent2.putExtra("str", getIntent().getExtras().getString("str"));
			batteryIntent2.putExtra("senderTel", senderTel);
			batteryIntent2.putExtra("ContactId", "-3000");
			batteryIntent2.putExtra("ContactName", contactName);
			Intent TrackIntent2 = new Intent(this, batteryact.class);
			TrackIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TrackIntent2.putExtra("str", getIntent().getExtras().getString("str"));
			TrackIntent2.putExtra("senderTel", senderTel);
			TrackIntent2.putExtra("ContactId", ContactId);
			TrackIntent2.putExtra("ContactName", contactName);
			TrackIntent2.putExtra("Track", "Track");
			DBHelper dbhelper2 = new DBHelper(getApplicationContext());
			dbhelper2.open();
			if (!dbhelper2.checkTrackedBy(senderTel)) {
				dbhelper2.insertTrackedBy(senderTel);
			}
			dbhelper2.close();
			Intent denyIntent2 = new Intent(this, batteryact.class);
			denyIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			denyIntent2.putExtra("str", "deny");
			denyIntent2.putExtra("senderTel", senderTel);

			// Reuses this contact's stored id, so every intent and the notify call below refer to
			// the notification already shown.
			allIntent2.putExtra("NotificationId", randoms.get(contacts.indexOf(contactName)));
			batteryIntent2.putExtra("NotificationId", randoms.get(contacts.indexOf(contactName)));
			TrackIntent2.putExtra("NotificationId", randoms.get(contacts.indexOf(contactName)));
			denyIntent2.putExtra("NotificationId", randoms.get(contacts.indexOf(contactName)));
			PendingIntent.getActivity(this, (int) System.currentTimeMillis(), batteryIntent2,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pITrack2 = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), TrackIntent2,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pIAll2 = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), allIntent2,
					PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder mBuilder2 = new NotificationCompat.Builder(this)
					.setContentTitle(getString(R.string.title_track_approval))
					.setContentText(contactName + " " + getString(R.string.Request_your_location))
					.setSmallIcon(R.drawable.app_deny)
					.setContentIntent(pIAll2)
					.setStyle(
							new NotificationCompat.BigTextStyle().bigText(contactName + " "
									+ getString(R.string.Request_your_location)))
					.addAction(R.drawable.app_grey, getString(R.string.menu_track), pITrack2);

			previousNotification = notifications.get(contacts.indexOf(contactName));
			// Example: the stored notification shows 2, so this one shows 3; the stored entry is
			// then replaced, and the next request counts on from 3.
			mBuilder2.setNumber(previousNotification.number + 1);

			Intent deleteIntent = new Intent(this, DeleteIntent.class);
			Log.i("Notification ID Original", x + "");
			deleteIntent.putExtra("NotificationId", randoms.get(contacts.indexOf(contactName)));
			deleteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pIDeleteAll2 = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
					deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder2.setDeleteIntent(pIDeleteAll2);
			n = mBuilder2.build();

			Log.i("Notification Number", n.number + "");
			n.sound = defaultSoundUri;
			notifications.set(contacts.indexOf(contactName), n);
			previous = 1;
		}

		// Both branches reach here, so the default notification sound plays on every post, updates
		// included.
		n.sound = defaultSoundUri;

		NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		// Posting with an id already in use replaces that notification in place, which is how
		// repeat requests collapse into one.
		if (previous == 0)
			nManager.notify(x, n);
		else {
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			nManager.notify(randoms.get(contacts.indexOf(contactName)), n);
		}
		finish();

	}

	/**
	 * Handles a location fix by sending one reply with the battery text and a map link, then
	 * unregistering itself so only one reply goes out per registration.
	 */
	class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location loc) {
			if (loc != null) {
				Log.i("osad", "inside receiver location changed");
				// Strips spaces, dashes and parentheses before the number is used as the SMS
				// destination or the hub argument; this rewrites the static field for every
				// reader.
				senderTel = senderTel.replaceAll("[\\s\\-()]", "");

				Log.i("signalr Via", Via.WhichMethod(ctx));
				// Via.WhichMethod picks the channel: "SignalR" goes through LongOperation with the
				// phone stored for contact id "-2" as the first argument, and any other value
				// sends an SMS directly.
				if (Via.WhichMethod(ctx).equals("SignalR")) {
					try {

						DBHelper dbhelper = new DBHelper(getApplicationContext());
						dbhelper.open();
						// Message format: "infoosad", the battery text, then a maps query link
						// ending in latitude,longitude.
						new LongOperation().execute(dbhelper.getContact("-2").phone, senderTel, "infoosad "
								+ batteryLevel + " http://maps.google.com/maps?q=" + loc.getLatitude() + ","
								+ loc.getLongitude());
						dbhelper.close();

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					SmsManager sm = SmsManager.getDefault();
					sm.sendTextMessage(senderTel,
							null,
							"infoosad " + batteryLevel + " http://maps.google.com/maps?q=" + loc.getLatitude() + ","
									+ loc.getLongitude(), null, null);
				}
				lm.removeUpdates(locationListener);

			}
		}

		/**
		 * Provider and status changes are ignored; only fixes trigger a reply.
		 */
		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings2, menu);
		return true;
	}

}
