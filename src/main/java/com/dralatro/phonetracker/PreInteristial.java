/*
 * Shows a welcome screen before InteristialSample. It turns Wi‑Fi on, offers the location settings
 * when both the GPS and network providers are off, and asks once for a network location fix. The
 * fix is reverse-geocoded on a background thread and shown as street, area, city and country.
 * Continue stays disabled for four seconds; every continue path starts InteristialSample and
 * finishes this activity. The listener is removed in onDestroy.
 */
package com.dralatro.phonetracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PreInteristial  extends Activity{

	boolean gps_enabled = false;
	boolean network_enabled = false;
	/**
	 * Written by the geocoding thread and read in the label update it posts to the UI thread.
	 */
	String Street,City,Area;
	private TextView tv1;
	LocationManager locationManager;
	/**
	 * A single instance, so onDestroy removes the same listener that was registered.
	 */
	LocationListener networkListener = new MyLocationListenerNetWork();
	String Country ="";
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preinteristialmaterial);

		final Button button = (Button) findViewById(R.id.bttntoNewWindoww);
		try
		{
			// Errors, such as a missing permission, are ignored and the screen carries on.
			WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
			if (!wifi.isWifiEnabled()) {
				wifi.setWifiEnabled(true);
			}
		}catch(Exception e){}

		LinearLayout ll = (LinearLayout)findViewById(R.id.idLinearPreint); 
		// Alpha 60 of 255 makes the background mostly transparent; onResume applies it again.
		ll.getBackground().setAlpha(60);

		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		boolean network_enabled = false;
		// Each provider is checked on its own, so a failure leaves only that flag false.
		try {
			gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {}
		try {
			network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex2) {}

		if (!gps_enabled && !network_enabled) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Location Settings");
			dialog.setMessage(getResources().getString(R.string.LocationSettingMsg));
			dialog.setPositiveButton(getResources().getString(R.string.IntBttnText), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					paramDialogInterface.dismiss();
					try
					{
						// NEW_TASK is set so the settings screen opens as its own task.
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent); 
					}
					catch(Exception e){}
				}
			});
			dialog.setNegativeButton(getResources().getString(R.string.CancelText), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					paramDialogInterface.dismiss();

				}
			});
			dialog.create().show();
		}

		if (network_enabled) {
			// A null looper delivers the single fix on the calling thread's looper, here the UI
			// thread.
			locationManager.requestSingleUpdate(
					LocationManager.NETWORK_PROVIDER,
					networkListener, null);
		}

		 // With no provider on, the address area is hidden and the message with its own continue
		 // button is shown instead.
		 if(!network_enabled && !gps_enabled)
		    {
			   
			   LinearLayout l = (LinearLayout)findViewById(R.id.MiddleLayout);
			   l.setVisibility(View.GONE);
			 
			   TextView tvMessage = (TextView)findViewById(R.id.textviewMessage);
			   tvMessage.setVisibility(View.VISIBLE);
			  
			   Button btnContinue = (Button)findViewById(R.id.btnContinue);
			   btnContinue.setVisibility(View.VISIBLE);
		   
			   btnContinue.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	
		    	  Intent i = new Intent(PreInteristial.this, InteristialSample.class); 
					startActivity(i);
					finish();
		    }
		  });
		}
		
		// The same message view as above; it gets the welcome text in every case.
		tv1= (TextView)findViewById(R.id.textviewMessage);
		tv1.setText(getResources().getString(R.string.WelcomeInt));
		
		button.setText("Please wait...");
		button.setEnabled(false);
		button.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);

		// Enable the button after 4 seconds.
		final Timer timer = new Timer();
		// The task runs on the Timer thread, so the button is changed through runOnUiThread;
		// cancelling after one run ends the Timer thread.
		timer.schedule(new TimerTask()
		{
			
			@Override
			public void run() {
				
				runOnUiThread(new Runnable()
				{
					
					@Override
					public void run() {
						button.setEnabled(true);
						button.setText(getResources().getString(R.string.ContinueText));

						// A null filter removes the gray tint added while the button was disabled.
						button.getBackground().setColorFilter(null);
					}});
				timer.cancel();
			}}, 4000);
			button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(PreInteristial.this, InteristialSample.class); 
				startActivity(i);
				finish();
		}
	});
	}

	@Override
	public void onDestroy() {
		// Cancels a pending single update so no fix arrives after the activity is gone.
		locationManager.removeUpdates(networkListener);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
		LinearLayout ll = (LinearLayout)findViewById(R.id.idLinearPreint);

		ll.getBackground().setAlpha(60);
	}

	class MyLocationListenerNetWork implements LocationListener {

		@Override
		public void onLocationChanged(final Location loc) {
			// The geocoder may look the address up over the network, so it runs off the UI thread;
			// the views are changed back on the UI thread.
			new Thread(new Runnable() {
			public void run() {
			// A null location leaves the labels unchanged.
			if (loc != null) {
				try
				{
					// At most one result is asked for, so only index 0 is read; an empty list
					// throws and leads to the fallback in the catch block.
					List<Address> addr1 = new Geocoder(PreInteristial.this,
							Locale.getDefault()).getFromLocation(
									loc.getLatitude(), loc.getLongitude(), 1);

					if (addr1 != null) {
						if (addr1.get(0).getAddressLine(0) != null && addr1.get(0) != null && addr1.get(0).getAddressLine(0) != "") {
							Street = addr1.get(0).getAddressLine(0);
						} else Street= "";
					} else Street ="";

					if (addr1 != null) {
						if (addr1.get(0).getAddressLine(1) != null && addr1.get(0).getAddressLine(1) != "")
							Area = addr1.get(0).getAddressLine(1);
						else Area = "";
					} else Area="";

					if (addr1 != null) {
						if (addr1.get(0).getAddressLine(2) != null && addr1.get(0).getAddressLine(2) != "")
							City =addr1.get(0).getAddressLine(2);
						else City="";
					} else City="";

					if (addr1 != null) {
						if(addr1.get(0).getCountryName() !=null && addr1.get(0).getCountryName() !="")
							Country = addr1.get(0).getCountryName();
						else Country = "";
					} else Country="";

				}
				catch(Exception ex) { 
					// After this fallback, the label update below still runs with whatever values
					// the fields hold.
					runOnUiThread(new Runnable() {
					public void run() {
					LinearLayout l = (LinearLayout)findViewById(R.id.MiddleLayout);
					l.setVisibility(View.GONE);
					 
					   TextView tvMessage = (TextView)findViewById(R.id.textviewMessage);
					   tvMessage.setVisibility(View.VISIBLE);
					  
					   Button btnContinue = (Button)findViewById(R.id.btnContinue);
					   btnContinue.setVisibility(View.VISIBLE);
					   
					   btnContinue.setOnClickListener(new View.OnClickListener() {
				      public void onClick(View v) {
				    	
				    	  Intent i = new Intent(PreInteristial.this, InteristialSample.class); 
							startActivity(i);
							finish();
					
				    }
				  });}});}

				// Views may only be changed on the UI thread, so the labels are set there.
				runOnUiThread(new Runnable() {
				public void run() {
				TextView Streettv = (TextView) findViewById(R.id.textViewStreet);
				TextView Areatv = (TextView) findViewById(R.id.textViewArea);
				TextView Citytv = (TextView) findViewById(R.id.textViewCity);
				TextView Countrytv = (TextView) findViewById(R.id.textViewCountry);

				Streettv.setText("Street: "+Street);
				Areatv.setText("Area: "+Area);
				Citytv.setText("City: "+City);
				Countrytv.setText("Country: "+Country);
				}});
			}
			}}).start();
		}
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
}
