/*
 * Restarts ChatService on each broadcast it receives while the active network is connected or
 * connecting, and stops it otherwise.
 */
package com.dralatro.phonetracker;

import android.util.Log;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver {
	public static boolean disconnectedNormally = false;
	boolean isNetworkConnectionAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the result is false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null)
			return false;
		NetworkInfo.State network = info.getState();
		// A network that is still connecting already counts as available.
		return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
		if (isNetworkConnectionAvailable(context)) {
			
			Log.i("Network Availability", "Network Available1");
			// Stopping before starting makes the service go through a fresh start even if it was
			// already running.
			context.stopService(new Intent(context
					.getApplicationContext(), ChatService.class));
			Log.i("Network Availability", "Network Available3");
			context.startService(new Intent(context
					.getApplicationContext(), ChatService.class));
		} else {
			
			context.stopService(new Intent(context.getApplicationContext(),
					ChatService.class));
		}
		}
		catch(Exception e){}
	}
}
