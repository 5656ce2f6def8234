package com.dralatro.phonetracker;

import android.util.Log;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler3;

public class ChatService extends Service {

	public static ArrayList<Integer> randoms2 = new ArrayList<Integer>();
	public static ArrayList<Notification> notifications2 = new ArrayList<Notification>();
	public static ArrayList<String> contacts2 = new ArrayList<String>();
	public static String ToShare ="";
	
	public static int ErrorCounter = 0;
	

	public void restartConnection()
	{
		try
		{
			
			stopSelf();
			
			startService(new Intent(this, ChatService.class));
		
		}
		catch (Exception e)
		{
			
		}

	}


	public static int PrevActivity=-1;
	public static int TobeConfirmedActivity=-1;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {

		try {



			super.onDestroy();


			try
			{

				if (sub!=null)
					sub = null;

				if (connection!=null && !connection.getState().equals(ConnectionState.Disconnected))
				{
					connection.stop();
					Log.i("Network Availability", "Network Available2");



					proxy=null;
					connection=null;
				}
				else if (connection!=null && connection.getState().equals(ConnectionState.Disconnected))
				{
					proxy=null;
					connection=null;

				}



			}
			catch (Exception e)
			{

			}
			finally
			{
				connection = null;
				proxy = null;
				sub = null;
			}



		}
		catch(Exception e)
		{
			
		}




	}


	public static Service myservice;

	private boolean fbAppInstalledOrNot(String uri) {
		PackageManager packageManager = getPackageManager();
		boolean app_installed;
		try {
			packageManager.getPackageInfo(uri,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}


	public static boolean fromClose = false;


	Handler handler;
	Handler StatusHandler;

	String prevMessage = "";
	
	
	@SuppressLint("NewApi")
	private void setAlarmManager(String milis) {
	
		 AlarmManager   alarmManager = (AlarmManager) getApplicationContext()
		            .getSystemService(Context.ALARM_SERVICE);
		 Intent   intent = new Intent(getApplicationContext(), ChatServiceStarter.class);
		 intent.setAction("com.dralatro.phonetracker.UpChatService");

		 PendingIntent notRunning  = PendingIntent.getService(getApplicationContext(), 181278, new Intent("com.dralatro.phonetracker.UpChatService"),
			        PendingIntent.FLAG_NO_CREATE);
		 Log.i("osad", "Inside alarm for chat");
			
		 if (notRunning==null)
		 {
	Log.i("osad", "Alarm Not defined for chat");
		 PendingIntent   pendingIntent = PendingIntent.getService(getApplicationContext(), 181278, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 if (Build.VERSION.SDK_INT<19)
			 alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
		            SystemClock.elapsedRealtime()
		                    + Integer.valueOf(milis) * 1000 * 60,
		                    Integer.valueOf(milis) * 1000 * 60, pendingIntent);
		            
		 }
		    
		    if (Build.VERSION.SDK_INT >= 19) {
		        // Do something for kitkat and newer versions
		    	alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
	  		            SystemClock.elapsedRealtime()
	  		                    + Integer.valueOf(milis) * 1000 * 60, PendingIntent.getService(this, 181278, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		        Log.i("Current Version", "Current Version api check");
		    }
		
		    
	}
	

	@SuppressLint("NewApi")
	private void setAlarmManagerforTracking(String milis) {
	Log.i("osad", "Alarm check for tracking");
		 AlarmManager   alarmManager = (AlarmManager) getApplicationContext()
		            .getSystemService(Context.ALARM_SERVICE);
		 Intent   intent = new Intent(getApplicationContext(), TrackerManagerService.class);
		 intent.setAction("com.dralatro.phonetracker.UpTrackService");
		 PendingIntent notRunning  = PendingIntent.getService(getApplicationContext(), 191278, new Intent("com.dralatro.phonetracker.UpTrackService"),
			        PendingIntent.FLAG_NO_CREATE);

		 if (notRunning==null)
		 {
	Log.i("osad", "Alarm not defined for tracking");
		 PendingIntent   pendingIntent = PendingIntent.getService(this, 191278, intent,
		            PendingIntent.FLAG_UPDATE_CURRENT);
		 if (Build.VERSION.SDK_INT<19)
			 alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
		            SystemClock.elapsedRealtime()
		                    + Integer.valueOf(milis) * 1000 * 60,
		                    Integer.valueOf(milis) * 1000 * 60, pendingIntent);
		            
		 }
		    
	    if (Build.VERSION.SDK_INT >= 19) {
	        // Do something for kitkat and newer versions
	    	alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
  		            SystemClock.elapsedRealtime()
  		                    + Integer.valueOf(milis) * 1000 * 60, PendingIntent.getService(this, 191278, intent,
  		    		            PendingIntent.FLAG_UPDATE_CURRENT));
	        Log.i("Current Version", "Current Version api check");
	    }
		 
	    
	}
	
	@SuppressLint("NewApi")
	public static void setAlarmManagerforMovement(String milis) {
		AlarmManager alarmManager = (AlarmManager) globalctx.getSystemService(Context.ALARM_SERVICE);
		PendingIntent p_intent = PendingIntent.getService(globalctx, 2,
				new Intent(globalctx, MovementService.class), PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + Integer.valueOf(milis) * 60 * 1000, p_intent);
	}
	

	 public boolean CheckSpeech()
	 {
		 boolean speech3 = true;

			
			SharedPreferences settings3 = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());


			if (settings3.contains("speech"))
			{
				
				speech3 = settings3.getBoolean("speech", true);
			}
			else 
			{
				speech3 = false;
			}
		 		 
		 return speech3;
	}

	
	boolean isNetworkConnectionAvailable(){
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		//if no network is available networkInfo will be null
		//otherwise check if we are connected
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null) {

			return (networkInfo.getState() == NetworkInfo.State.CONNECTED || 
					networkInfo.getState() == NetworkInfo.State.CONNECTING);
		}

		return false;



	}

	
	
	@SuppressWarnings("deprecation")
	@SuppressLint("DefaultLocale")
	public boolean isTrackServiceRunning() {
		 
		boolean isRunning = false;
		ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (TrackService.class.getName().equals(service.service.getClassName())) {
				isRunning = true;

			}
		}


		return isRunning;
	}
	

	public String SERVER_ADDRESS = System.getProperty("hub.address", "203.0.113.10:8080");
	
	public String HUB_URL = "http://"+SERVER_ADDRESS+"/signalr";

	public String HUB_NAME = "MyHub";
	 public static MyHubConnection connection;
	 public static HubProxy proxy;
	 public static SubscriptionHandler3<String, String,String> sub;

	 public static Runnable r;
	 public static Runnable r2;
	 public static Context globalctx;

	 public static double lat1,lon1;


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
	myservice = this;

		
		globalctx = getApplicationContext();


		handler = new Handler();
		StatusHandler = new Handler();
		setAlarmManager("7");
		
		if (!isTrackServiceRunning())
		{	
			ArrayList<String> arr = new ArrayList<String>();
			stopService(new Intent(getApplicationContext(), TrackService.class));
			DBHelper dbo = new DBHelper(getApplicationContext());
			dbo.open();
			Cursor trackers = dbo.GetAllTrackedBy();

			// looping through all rows and adding to list
			if (trackers != null && trackers.moveToFirst()) {
				do { 

					if (!arr.contains(trackers.getString(0)))
					{
					arr.add(trackers.getString(0));
					Intent RegService = new Intent(getApplicationContext(), TrackService.class);
					RegService.putExtra("senderTel", trackers.getString(0));
					RegService.putExtra("str", "Track");
					RegService.putExtra("Track", "Track");
					startService(RegService);
					}
				} 
					while (trackers.moveToNext());
			}
			dbo.close();


		}

		
		setAlarmManagerforTracking("60");
		
		DBHelper dbo = new DBHelper(getApplicationContext());
		dbo.open();
		Cursor trackers = dbo.GetAllTrackedBy();
		boolean TrackedBy=false;
		if ( trackers != null && trackers.getCount()>0)
		 {
			TrackedBy=true;
			Log.i("tracked", "tracked");
		 }
		dbo.close();
			

		if (TrackedBy && !isTrackServiceRunning())
		{
			Log.i("tracked", "tracked and service is not running" );
			Utilities.FirstTimeMovementService = true;
			startService(new Intent(this, TrackerManagerService.class));

		}
			
		
	
		if (isNetworkConnectionAvailable())
		{
		try
		{
				LongOperation someOperation = new LongOperation(this);
				someOperation.executeOnExecutor(LongOperation.THREAD_POOL_EXECUTOR);
		}
		catch (Exception et)
		{
		}
		
		}
		return START_STICKY;

	}

	static final AtomicInteger count = new AtomicInteger();

	static final AtomicBoolean openedCorrectly = new AtomicBoolean();


	static final ArrayList<MyHubConnection> connectionsList = new ArrayList<MyHubConnection>();


	static boolean MessageRec=false;

	public static PendingIntent mPendingIntent2;


	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent)
	{

		Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
		restartServiceIntent.setPackage(getPackageName());
		
		PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 111, restartServiceIntent,PendingIntent.FLAG_ONE_SHOT);
		Log.i("osad", "task removed");
		AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 3000, restartServicePendingIntent);
		
		super.onTaskRemoved(rootIntent);
		
	}
}
