/*
 * Watches the accelerometer to decide whether the device is lying still or moving, then stops or
 * starts the tracking services and ends itself. onStartCommand registers this service as the
 * sensor listener once, and onSensorChanged compares each reading with the one before it, counting
 * readings that stay within 0.5 on every axis as still and the rest as moving. Stretch start times
 * live in fields where 0 means not started, and each decision resets them. The static flags carry
 * the last decision to other code in the process. Most decisions re-arm the ChatService alarm when
 * the database lists someone tracking, unregister the listener and call stopSelf.
 */
package com.dralatro.phonetracker;

import android.util.Log;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import java.util.Calendar;

public class MovementService extends Service implements SensorEventListener {

	/**
	 * Static, so the last decision outlives this service instance and can be read elsewhere in the
	 * process; Stable is set true by every still decision and false by every moving one.
	 */
	public static  boolean Stable = false;
	public static  boolean FirstTime = true;
	public static  boolean PreviouslyStopped = false;
	/**
	 * Every decision branch sets this to the opposite of Stable.
	 */
	public static  boolean Moving=false;
	SensorManager mSensorManager;
	Sensor mAccelerometer;
	/**
	 * Last reading, used as the baseline; all three at zero is taken as "no reading yet".
	 */
	float prevx, prevy, prevz;
	long prevtime;
	/**
	 * Start of the still count, set by the first still reading after a reset and not cleared by
	 * moving readings, so the 300 s test measures from that first still reading rather than over
	 * one unbroken still run.
	 */
	long prevtimestable = 0;
	/**
	 * Time of the first moving reading since the last reset.
	 */
	long TimelastStop = 0;
	/**
	 * Start of the current still stretch; every moving reading sets it back to 0.
	 */
	long PrevTimePrevStopped = 0;
	/**
	 * Start of moving readings since the last reset; still readings do not clear it.
	 */
	long PrevTimePrevRunning = 0;
	/**
	 * Start of the window for the majority vote between still and moving readings.
	 */
	long DecTime = 0;
	/**
	 * Tallies of still and moving readings since the last decision; both must be nonzero for a
	 * vote.
	 */
	long countStops = 0;
	long countRuns = 0;

	// Sets an alarm that starts this service.
	private void setAlarmManagerforMovement(String StopPingIn) {
		AlarmManager alarmManager = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getApplicationContext(),
				MovementService.class);
		PendingIntent p_intent = PendingIntent.getService(
				getApplicationContext(), 2, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar callService = Calendar.getInstance();
		callService.add(Calendar.MINUTE, Integer.valueOf(StopPingIn));
		alarmManager
				.set(AlarmManager.RTC_WAKEUP, Integer.valueOf(StopPingIn) * 60 * 1000, p_intent);
	}
	
	 /**
	  * Scans the running services and returns true on the first whose class name matches
	  * TrackService.
	  */
	 public boolean isTrackServiceRunning() {
	        ActivityManager manager = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	            if (TrackService.class.getName().equals(service.service.getClassName())) {
	                return true;
	            }
	        }
	        return false;
	    }
	 
	 /**
	  * True only when the tracked-by cursor has at least one row; a null cursor gives false, and
	  * the database is closed on both paths.
	  */
	 public boolean isTrackedBySomeOne()
	    {	
	    	Context context = this.getApplicationContext();
	    	boolean TrackedBy = false;
	    	DBHelper dbhelper = new DBHelper(context);
	    	dbhelper.open();
	    	Cursor c = dbhelper.GetAllTrackedBy();
	    	if(c!=null)
	    	{
	    		if(c.getCount()>0)
	    			TrackedBy=true;
	    		else
	    			TrackedBy=false;
	    		
	    		c.close();
	    		dbhelper.close();
	    	}
	    	else
	    	{
	    		dbhelper.close();
	    	}
	    	return TrackedBy;
	    }
		
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try{
		// Cleared on the first event, so other code can tell a reading has arrived since the
		// process started.
		FirstTime = false;
		Sensor sensor = event.sensor;
		   if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			   float x = event.values[0];
			   float y = event.values[1];
			   float z = event.values[2];
				long currenttime = System.currentTimeMillis();
				
				// The first reading only seeds the baseline; no decision can be made without a
				// previous value.
				if(prevx == 0 && prevy == 0 && prevz == 0)
				{
					prevx = x;
					prevy = y;
					prevz = z;
					prevtime = currenttime;
				}
				else
				{
					// Still means every axis moved by less than 0.5. Example: (0.1, 9.8, 0.2) then
					// (0.3, 9.6, 0.4) gives 0.2 on each axis, so it counts as still.
					if(Math.abs(x - prevx) < 0.5 && Math.abs(y-prevy)<0.5 && Math.abs(z -prevz)<0.5 )
					{
						countStops++;
						
						if(prevtimestable==0)
							prevtimestable = System.currentTimeMillis();
						
						if(PrevTimePrevStopped==0)
							PrevTimePrevStopped = System.currentTimeMillis();
						
						// Integer seconds, so 31000 ms gives 31 and passes while 30999 ms gives 30
						// and does not.
						if(PreviouslyStopped && (System.currentTimeMillis() - PrevTimePrevStopped)/1000>30) // still for more than 30 sec.
							{
							    if(isTrackedBySomeOne())
							    ChatService.setAlarmManagerforMovement("7");
							
								DecTime = 0;
								PrevTimePrevStopped = 0;
								PrevTimePrevRunning = 0;
								TimelastStop = 0;
								prevtimestable = 0;
								countStops = 0;
								countRuns = 0;
								
								PreviouslyStopped = true;
								Stable = true;
								Moving=false;
								stopService(new Intent(getApplicationContext(),
										TrackService.class));
								mSensorManager
										.unregisterListener(MovementService.this);
								// The method keeps running after stopSelf; the zeroed counters
								// keep the vote tests below false for the rest of this reading.
								stopSelf();
							}
						
						// The !Stable test stops this branch from firing again after an earlier
						// still decision.
						if((System.currentTimeMillis() - prevtimestable)/1000 > 300 && !Stable  )
						{
							Stable = true;
							TimelastStop = 0;
							DecTime = 0;
							PreviouslyStopped = true;
							prevtimestable = 0;
							Moving=false;
							PrevTimePrevRunning = 0;
							PrevTimePrevStopped = 0;
							countStops = 0;
							countRuns = 0;
							Log.i("osad", "Service should be stopped");
							
							if(isTrackedBySomeOne())
							ChatService.setAlarmManagerforMovement("7");
							
							stopService(new Intent(getApplicationContext(),
									TrackService.class));
							mSensorManager
									.unregisterListener(MovementService.this);
							stopSelf();
						}
					}
					else if(Math.abs(x - prevx) > 0.5 || Math.abs(y - prevy) > 0.5 || Math.abs(z -prevz)>0.5)
					{
						countRuns++;
						// Any moving reading restarts the still-stretch clock, so the 30 s still
						// test needs unbroken still readings.
						PrevTimePrevStopped = 0;
						if(TimelastStop==0)
						TimelastStop = System.currentTimeMillis();
						
						if(PrevTimePrevRunning==0)
							PrevTimePrevRunning = System.currentTimeMillis();
						
						// Unlike the other moving decisions, this one starts no service and leaves
						// TrackService alone.
						if(!PreviouslyStopped && (System.currentTimeMillis() - PrevTimePrevRunning)/1000>30) // moving for more than 30 sec.
						{
								if(isTrackedBySomeOne())
								ChatService.setAlarmManagerforMovement("7");
								
								DecTime = 0;
								countStops = 0;
								countRuns = 0;
							
								Stable = false;
								Moving=true;
							    mSensorManager.unregisterListener(MovementService.this);
							    
							    PreviouslyStopped = false;
							    PrevTimePrevStopped = 0;
							    PrevTimePrevRunning = 0;
							 
								stopSelf();
						}
						
						// With TrackService already running, the flags and counters are reset but
						// the listener stays registered.
						if(Stable && (System.currentTimeMillis()-TimelastStop)/1000 > 80)
						{
							Stable = false;
							DecTime = 0;
							PreviouslyStopped = false;
							PrevTimePrevStopped = 0;
							PrevTimePrevRunning = 0;
							TimelastStop = 0;
							prevtimestable = 0;
							countStops = 0;
							countRuns = 0;
							Moving=true;
							if(!isTrackServiceRunning())
							{	
								if(isTrackedBySomeOne())
								ChatService.setAlarmManagerforMovement("7");
							
							startService(new Intent(getApplicationContext(), TrackerManagerService.class));
						
							
							mSensorManager.unregisterListener(MovementService.this);
							stopSelf(); // Stop the current class service.
							}
						}
					}	
					// Opens the vote window on the first reading after a reset, whether it was
					// still, moving or neither.
					if(DecTime == 0)
					DecTime = System.currentTimeMillis();

					// Still wins after more than 300 s with more still than moving readings.
					// Example: 400 still to 100 moving at 301 s decides still.
					if(countStops > countRuns && (System.currentTimeMillis() - DecTime)/1000 > 300 && countRuns!=0 && countStops!=0)
					{
						
						Stable = true;
						TimelastStop = 0;
						DecTime = 0;
						PreviouslyStopped = true;
						PrevTimePrevRunning = 0;
						PrevTimePrevStopped = 0;
						countStops = 0;
						countRuns = 0;
						Moving=false;
						
						if(isTrackedBySomeOne())
						ChatService.setAlarmManagerforMovement("7");
						
						stopService(new Intent(getApplicationContext(), TrackService.class));
						mSensorManager.unregisterListener(MovementService.this);
						stopSelf();
					
					}
					else if(countRuns > countStops && (System.currentTimeMillis() - DecTime)/1000 > 120 && countRuns!=0 && countStops!=0)
					{ 
						Stable = false;
						DecTime = 0;
						PreviouslyStopped = false;
						PrevTimePrevStopped = 0;
						PrevTimePrevRunning = 0;
						prevtimestable = 0;
						countStops = 0;
						countRuns = 0;
						Moving=true;
						
						// If TrackService is running, the flags change but the listener stays and
						// the counts start over.
						if(!isTrackServiceRunning())
						{
							if(isTrackedBySomeOne())
							ChatService.setAlarmManagerforMovement("7");
							
						    startService(new Intent(getApplicationContext(), TrackerManagerService.class));
							mSensorManager.unregisterListener(MovementService.this);
							stopSelf();
						}
					}
					
					// The baseline moves every reading, so readings are compared one after another
					// and slow drift under 0.5 per reading never counts as moving.
					prevx = x;
					prevy = y;
					prevz = z;
					prevtime = currenttime;
				}
			}
		}catch(Exception e){}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try
		{
		// Registers only once per instance; repeated start requests reuse the listener already in
		// place.
		if (mSensorManager == null) {
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mAccelerometer = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mSensorManager.registerListener(this, mAccelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		}catch(Exception e){}
		// The system will not recreate the service after killing it, so it runs again only on a
		// new start request.
		return START_NOT_STICKY;
	}
}
