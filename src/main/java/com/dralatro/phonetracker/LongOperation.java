package com.dralatro.phonetracker;

import android.util.Log;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.facebook.widget.FacebookDialog;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler3;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

class LongOperation extends AsyncTask<String, Void, String>
{


	String sender1 ="";
	String batLevel1 ="";

	final ChatService service;

	LongOperation(ChatService service1)
	{
		service = service1;

	}

	boolean sent,Tracksent;

	TextToSpeech ttobj;

	void connectionwork()
	{
		
	
		DBHelper dbo = new DBHelper(service.getApplicationContext());
		dbo.open();

		try
		{


			if (ChatService.proxy!=null)
			{

				ChatService.openedCorrectly.set(false);
				ChatService.count.set(0);
				do
				{
					try
					{
						if (ChatService.connection.getState().equals(ConnectionState.Connected))
						{
							ChatService.proxy.invoke("SendPhoneNumber", dbo.getContact("-2").phone).get(20,TimeUnit.SECONDS);
							ChatService.openedCorrectly.set(true);
						}
						else
						{
							ChatService.openedCorrectly.set(false);
							ChatService.count.incrementAndGet();
						}

					}
					
					catch (Exception e)
					{
						try
						{
							ChatService.openedCorrectly.set(false);
							ChatService.count.incrementAndGet();
						}
						catch (Exception ex2)
						{
							try
							{
							ChatService.openedCorrectly.set(false);
							ChatService.count.incrementAndGet();
							}
							catch (Exception ex)
							{
								ChatService.count.incrementAndGet();
								ChatService.openedCorrectly.set(false);
								ex.printStackTrace();
							}
							
						}

					}
					
					try
					{
					if (MainscreenActivity.activityontop && ChatService.openedCorrectly.get() )
					{
						service.StatusHandler.post(new Runnable() {

							@Override
							public void run() {
							int duration = Toast.LENGTH_LONG;
							Toast toast = Toast.makeText(service.getApplicationContext(), service.getApplicationContext().getResources().getString(android.support.v7.appcompat.R.style.Platform_ThemeOverlay_AppCompat_Dark), duration);
							toast.show();
							ChatService.count.incrementAndGet();
						}
						});
					}
					}
					catch (Exception e)
					{
						try
						{
						ChatService.count.incrementAndGet();
						ChatService.openedCorrectly.set(false);
						e.printStackTrace();
						}
						catch (Exception ex1)
						{
							ex1.printStackTrace();
						}
						
					}
					
					try
					{
						
						if (ChatService.openedCorrectly.get() || ChatService.count.get()>=2 )
						{
							break;
						}

					}
					catch (Exception e)
					{
						try
						{
						ChatService.count.incrementAndGet();
						ChatService.openedCorrectly.set(false);
						e.printStackTrace();
						}
						catch (Exception ex2)
						{
							ex2.printStackTrace();
						}
					}

				}while((!ChatService.openedCorrectly.get()) && (ChatService.count.get()<2) );
			}
			sent = false;
			if (ChatService.openedCorrectly.get() && Utilities.outbound!=null)
			{

				Vector<Integer> vec = new Vector<Integer>();

				for (int i=0;i<Utilities.outbound.size();i++)
				{

					int count = 0;

					do
					{	

						try{
							ChatService.proxy.invoke("SendChatMessage", Utilities.outbound.get(i).param0,Utilities.outbound.get(i).param1,"osad").get(120,TimeUnit.SECONDS);


							sent = true;


							vec.add(i);


						}

						catch (InterruptedException e)
						{
							try
							{
							sent = false;
							count++;
							e.printStackTrace();
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
							
						}


						catch (ExecutionException e)
						{
							try
							{
							sent = false;
							count++;
							e.printStackTrace();
							}
							catch (Exception ex1)
							{
								ex1.printStackTrace();
							}
							
						}
						catch (Exception e)
						{
							try
							{
							sent= false;
							count++;
							e.printStackTrace();
							}
							catch (Exception ex2)
							{
								ex2.printStackTrace();
							}
							
						}

					}while (!sent && count<4);


				}

				// highest index first, so the remaining indices stay valid
				for (int i=vec.size()-1; i>=0;i--)
				{
					Utilities.outbound.remove(vec.get(i).intValue());
				}

			}
			Tracksent = false;
			service.handler.post(new Runnable() {

				@Override
				public void run() {

					if (sent && MainscreenActivity.activityontop)
					{
						int duration = Toast.LENGTH_LONG;
						Toast toast = Toast.makeText(service.getApplicationContext(), service.getApplicationContext().getResources().getString(android.support.v7.appcompat.R.style.Platform_ThemeOverlay_AppCompat_Light), duration);

						toast.show();

					}
					if (Tracksent && LocationsView.Locationsactivityontop)
					{
			
						int duration = Toast.LENGTH_LONG;
						Toast toast = Toast.makeText(service.getApplicationContext(), "Track Request Sent", duration);

						toast.show();
					}
				}
			});
		}
		catch (Exception e)
		{
			try
			{
			e.printStackTrace();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
		}

		finally
		{
			dbo.close();
		}
	}

	String contactName = "";
	String ContactId = "";


	void SearchForContact(final String number)
	{

		final String[] projection = new String[] {
				"_id",
				"number",
				"type",
				"display_name" };

		final Cursor phones = service.getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		boolean flag2 = false;

		while (phones.moveToNext())
		{

			String Number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			if (Number.replaceAll("[\\s\\-()]", "").indexOf(number.replaceAll("[\\s\\-()]", ""), 0)>=0 || number.replaceAll("[\\s\\-()]", "").indexOf(Number.replaceAll("[\\s\\-()]", ""), 0)>0)
			{

					if (number.length()>=7)
			        {
					
                    contactName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					ContactId = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

					flag2 = true;
					
					  break;
			        }

			}
		} 
		
		if (!flag2)
		{
			DBHelper db = new DBHelper(service.getApplicationContext());
			db.open();
			String recentContact = db.getRecentContactByPhone(number);
			if (recentContact!=null)
			{
				contactName = recentContact;
				ContactId = "-2";
			}
			else
			{
				contactName = number;
				ContactId = number;
			}
			db.close();

		}

		phones.close();

	}
	public String MessageText = "";

	String Street = "";
	String Area = "";
	String City = "";
	String Country = "";


	void clearConnections()
	{

		NetworkReceiver.disconnectedNormally = false;
		for (int i=0; i<ChatService.connectionsList.size();i++)
		{
			Log.i("closing connections", "closing");
			if (ChatService.connectionsList.get(i)!=null)
			{
				Log.i("closing connections", "closing"+i);
				NetworkReceiver.disconnectedNormally = false;
				ChatService.connectionsList.get(i).stop();
				ChatService.connectionsList.set(i, null);
			}
		}
		NetworkReceiver.disconnectedNormally = true;
		for (int i=ChatService.connectionsList.size()-1;i>=0;i--)
		{
			ChatService.connectionsList.remove(i);
		}
	}

	boolean isNetworkConnectionAvailable(){
		ConnectivityManager cm =
				(ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
		//if no network is available networkInfo will be null
		//otherwise check if we are connected
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null) {

			return (networkInfo.getState() == NetworkInfo.State.CONNECTED || 
					networkInfo.getState() == NetworkInfo.State.CONNECTING);
		}

		return false;



	}


	@Override
	protected String doInBackground(String... params)
	{

		try
		{

			Platform.loadPlatformComponent(new AndroidPlatformComponent());
			if (ChatService.connection==null)
				ChatService.connection = new MyHubConnection(service.HUB_URL);
			if (ChatService.proxy==null)
				ChatService.proxy = ChatService.connection.createHubProxy(service.HUB_NAME);

			try
			{
				if (ChatService.connection!=null && isNetworkConnectionAvailable())
				{
					ChatService.connection.reconnected(new Runnable() {
						@Override
						public void run() {
							service.stopService(new Intent(service.getApplicationContext(), ChatService.class));
							service.startService(new Intent(service.getApplicationContext(), ChatService.class));
						}

					});
				}
			}
			catch (Exception r)
			{
				try
				{
				r.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			NetworkReceiver.disconnectedNormally = true;


			if (ChatService.proxy!=null)
			{

				ChatService.proxy.removeSubscription("addChatMessage");


				if (ChatService.sub == null)

					ChatService.sub = new SubscriptionHandler3<String,String,String>() { 
					@Override 
					public void run(final String receiver,final String sender, final String message) { 


						Log.i("signalr","Message Receiver Registered 2");

						Log.i("signalr", "Message Received "+message+"sender="+sender);
						sender1 = sender;
						
							final DBHelper dbo = new DBHelper(service.getApplicationContext());
							
							if (message.startsWith("io"))
							{
								
								String[] lines = message.split(" ");
								dbo.open();

								String latStr, lonStr;
								batLevel1 = lines[1];
								latStr = lines[2].substring(lines[2].indexOf("q=") + 2, lines[2].indexOf(","));
								lonStr = lines[2].substring(lines[2].indexOf(",") + 1);

								ChatService.lat1 = Double.parseDouble(latStr);
								ChatService.lon1 = Double.parseDouble(lonStr);

								
								MessageText="";

								if (lines.length>=4 && lines[3].contains("?*msg:"))
								{

									for (int g=3;g<lines.length;g++)
									{
										if (g==3)
										{
											MessageText+= lines[3].substring(lines[3].indexOf("?*msg:")+6)+" ";
										}
										else
											MessageText+= lines[g]+" ";
									}
								}
								try
								{
									Geocoder geocoder = new Geocoder(service, Locale.getDefault());
								List<Address> addresses2 = geocoder.getFromLocation(Double.parseDouble(latStr.trim()), Double.parseDouble(lonStr.trim()), 1);
								
								
								
								if (addresses2 != null)
								{
									if (addresses2.get(0).getAddressLine(0)!=null && (addresses2.get(0)!=null) && addresses2.get(0).getAddressLine(0)!=(""))
									{
										Street = addresses2.get(0).getAddressLine(0);

									}
									else
									{
										Street = "";
									}

								}
								else
									Street = "";

								if (addresses2!=null)
								{
									if (addresses2.get(0).getAddressLine(1)!=null && addresses2.get(0).getAddressLine(1)!=(""))
									{
										Area = addresses2.get(0).getAddressLine(1);

									}
									else
										Area= "";
								}
								else
									Area="";

								if (addresses2!=null)
								{
									if (addresses2.get(0).getAddressLine(2)!=null && addresses2.get(0).getAddressLine(2)!=(""))
									{
										City = addresses2.get(0).getAddressLine(2);

									}
									else
										City = "";

								}
								else
									City = "";

								if (addresses2!=null)
								{
									if (addresses2.get(0).getCountryName()!=null &&addresses2.get(0).getCountryName()!=(""))
									{
										Country = addresses2.get(0).getCountryName();

									}
									else
										Country = "";
								}
								else
									Country="";

								}
								catch (Exception exx)
								{
									
								}
								
								dbo.execSQL();
								
								if (MessageText.contains("act!?"))
								{
									MessageText = MessageText.replace("act!?", "");
								}
								if (MessageText.contains("share:") && (!MessageText.contains("act!?")))
								{


									MessageText=MessageText.replace("share:", "");
									String geoUri = "http://maps.google.com/maps?q=" + latStr + "," + lonStr;

									ChatService.ToShare = Uri.parse(geoUri).toString();
									if (MainscreenActivity.activityontop)
									{
										if(FacebookDialog.canPresentShareDialog(service.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
										{
											Intent intentfb = new Intent(service.getApplicationContext(), ShareFB.class);
											intentfb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intentfb.putExtra("TextMessage", MessageText);
											service.startActivity(intentfb);	
										}
									}
								}

								if (MessageText.contains("act!?"))
								{
									MessageText=MessageText.replace("act!?", "");
								}
								if (MessageText.contains("share:"))
								{
								
									MessageText=MessageText.replace("share:", "");
								}

								if (MessageText.contains("act!?"))
								{
								
									MessageText=MessageText.replace("act!?", "");
								}


								dbo.insertLocations(latStr, lonStr, sender1, batLevel1,Street,Area,City,Country,MessageText);


								dbo.close();


								SearchForContact(sender1);


								int notificationId;
								Random random = new Random();


								if (!ChatService.contacts2.contains(contactName))
								{
									notificationId = random.nextInt(10000000); 

									while (ChatService.randoms2.contains(notificationId))
									{
										notificationId = random.nextInt(10000000);
									}

									ChatService.randoms2.add(notificationId);

								}
								else
								{
									notificationId = 0;
								}


								Intent da = new Intent(service,InteristialSample2.class);
								da.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK+Intent.FLAG_ACTIVITY_SINGLE_TOP+Intent.FLAG_ACTIVITY_CLEAR_TOP);
								da.putExtra("Number2", sender1);

								Intent da2 = new Intent(service,InteristialSample2.class);
								da2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK+Intent.FLAG_ACTIVITY_SINGLE_TOP+Intent.FLAG_ACTIVITY_CLEAR_TOP);


								da2.putExtra("Number2", sender1);


								Intent d3 = new Intent(service, DeleteIntent2.class);
								d3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK+Intent.FLAG_ACTIVITY_SINGLE_TOP+Intent.FLAG_ACTIVITY_CLEAR_TOP);

								da.putExtra("NotificationId", notificationId);
								da2.putExtra("NotificationId", notificationId);
								d3.putExtra("NotificationId", notificationId);

								PendingIntent pd = PendingIntent.getActivity(service, (int) System.currentTimeMillis(),
										da2, PendingIntent.FLAG_UPDATE_CURRENT);

								PendingIntent pd2 = PendingIntent.getActivity(service, (int) System.currentTimeMillis(),
										d3, PendingIntent.FLAG_UPDATE_CURRENT);


								PendingIntent dx = PendingIntent.getActivity(service, (int) System.currentTimeMillis(),
										da, PendingIntent.FLAG_CANCEL_CURRENT);

								NotificationCompat.Builder mBuilder2 = 
										new NotificationCompat.Builder(service)
								.setContentTitle("Location Received")
								.setContentText(service.getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_Button_Borderless)+" "+contactName)
								.setSmallIcon(R.drawable.logosopt)
								.setContentIntent(dx)

								.setStyle(new NotificationCompat.BigTextStyle()

								.bigText(service.getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_Button_Borderless)+" "+contactName))

								.addAction(R.drawable.c5, service.getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_Button_Borderless_Colored),pd)

								.addAction(R.drawable.c6, service.getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_Button_Small), pd2);
									


								Notification mNotification3 = new Notification();
								Notification mNotification2 = new Notification();

								Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

								boolean sameContact;

								if (!ChatService.contacts2.contains(contactName))
								{

									mBuilder2.setNumber(1);
									Intent d = new Intent(service, DeleteIntent2.class);
									d.putExtra("NotificationId", notificationId);

									PendingIntent pd3 = PendingIntent.getActivity(service, (int) System.currentTimeMillis(),
											d, PendingIntent.FLAG_UPDATE_CURRENT);

									mBuilder2.setDeleteIntent(pd3);
									mNotification2 = mBuilder2.build();



									ChatService.notifications2.add(mNotification2);

									mNotification2.sound = defaultRingtoneUri;

									sameContact = false;

									ChatService.contacts2.add(contactName);



								}
								else
								{

									sameContact = true;

									Intent da3 = new Intent(service,InteristialSample2.class);

									da3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK+Intent.FLAG_ACTIVITY_SINGLE_TOP+Intent.FLAG_ACTIVITY_CLEAR_TOP);


									da3.putExtra("Number2", sender1);

									Intent da5 = new Intent(service,InteristialSample2.class);

									da5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK+Intent.FLAG_ACTIVITY_SINGLE_TOP+Intent.FLAG_ACTIVITY_CLEAR_TOP);
									da5.putExtra("Number2", sender1);
							
									Intent d8 = new Intent(service, DeleteIntent2.class);

									d8.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK+Intent.FLAG_ACTIVITY_SINGLE_TOP+Intent.FLAG_ACTIVITY_CLEAR_TOP);

									da3.putExtra("NotificationId", ChatService.randoms2.get(ChatService.contacts2.indexOf(contactName)));
									da5.putExtra("NotificationId", ChatService.randoms2.get(ChatService.contacts2.indexOf(contactName)));
									d8.putExtra("NotificationId", ChatService.randoms2.get(ChatService.contacts2.indexOf(contactName)));

									PendingIntent pd6 = PendingIntent.getActivity(service, (int) System.currentTimeMillis(),
											da5, PendingIntent.FLAG_UPDATE_CURRENT);

									PendingIntent pd7 = PendingIntent.getActivity(service, (int) System.currentTimeMillis(),
											d8, PendingIntent.FLAG_UPDATE_CURRENT);


									PendingIntent dx2 = PendingIntent.getActivity(service, (int) System.currentTimeMillis(),
											da3, PendingIntent.FLAG_UPDATE_CURRENT);

									NotificationCompat.Builder mBuilder22 = new NotificationCompat.Builder(service)
									.setContentTitle("Location Update")
									.setContentText(service.getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_Button_Borderless)+" "+contactName)
									.setSmallIcon(R.drawable.logosopt)
									.setContentIntent(dx2)

									.setStyle(new NotificationCompat.BigTextStyle()

									.bigText(service.getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_Button_Borderless)+" "+contactName))

									.addAction(R.drawable.c5, service.getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_Button_Borderless_Colored),pd6)

									.addAction(R.drawable.c6, service.getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_Button_Small), pd7);

									sameContact = true;

									mNotification3 = ChatService.notifications2.get(ChatService.contacts2.indexOf(contactName));


									int numLocations = mNotification3.number + 1;
									mBuilder22.setNumber(numLocations);
									Intent d9 = new Intent(service, DeleteIntent2.class);
									d9.putExtra("NotificationId", ChatService.randoms2.get(ChatService.contacts2.indexOf(contactName)));
									d9.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK+Intent.FLAG_ACTIVITY_SINGLE_TOP+Intent.FLAG_ACTIVITY_CLEAR_TOP);
									PendingIntent pd4 = PendingIntent.getActivity(service, (int) System.currentTimeMillis(),
											d9, PendingIntent.FLAG_UPDATE_CURRENT);

									mBuilder22.setDeleteIntent(pd4);
									mNotification3 = mBuilder22.build();
									mNotification3.sound = defaultRingtoneUri;


									ChatService.notifications2.set(ChatService.contacts2.indexOf(contactName),mNotification3);

								}


								mNotification2.sound = defaultRingtoneUri;
								NotificationManager mNM3 = (NotificationManager) service.getSystemService(service.NOTIFICATION_SERVICE);

								mNotification2.flags |=Notification.FLAG_AUTO_CANCEL;
								if (!sameContact)
								{
									mNM3.notify(notificationId,mNotification2);	

								}
								else
								{
									mNotification3.flags|=Notification.FLAG_AUTO_CANCEL;

									mNM3.notify(ChatService.randoms2.get(ChatService.contacts2.indexOf(contactName)).intValue(),mNotification3);
								}
								if (LocationsView.Locationsactivityontop && LocationsView.staticact!=null)
								{
									
										LocationsView.staticact.runOnUiThread(new Runnable()
										{
											public void run()
											{
												LocationsView.RefreshLocations();
											}


										});
							
								}



							}

							dbo.open();


							Cursor Contacts = dbo.getAllContacts();
							boolean RegContact = false;
							// if TABLE has rows
							if (Contacts.moveToFirst()) {
								// Loop through all Rows


								do {
									String registeredNumber = Contacts.getString(3);

									if (sender1.replaceAll("[\\s\\-()]", "").equals(registeredNumber.replaceAll("[\\s\\-()]", "")) 
											|| sender1.replaceAll("[\\s\\-()]", "").contains(registeredNumber.replaceAll("[\\s\\-()]", ""))
											|| registeredNumber.replaceAll("[\\s\\-()]", "").contains(sender1.replaceAll("[\\s\\-()]", "")))
									{

										if (message.startsWith("Where are you?") || message.startsWith("where") || message.startsWith("osad") 
												|| message.startsWith("Track") || message.startsWith("Stop") )
										{

											RegContact = true;
											break;

										}
									}



								} while (Contacts.moveToNext());

							}

							if (RegContact && message.startsWith("Track"))
							{
								SearchForContact(sender1);

								Intent x = new Intent(service.getApplicationContext(), batteryact.class);
								x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								x.putExtra("str", message);


								x.putExtra("senderTel", sender1);

								x.putExtra("Track", "Track");


								NotificationCompat.Builder mBuilder = 
										new NotificationCompat.Builder(service)
								.setContentTitle(service.getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_Light_ActionBar_TabText))

								.setContentText(service.getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse)+" "+contactName)
								.setSmallIcon(R.drawable.logosopt);



								Uri defaultRingtoneUri2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

								Notification mNotification2 = mBuilder.build();

								NotificationManager mNM3 = (NotificationManager) service.getSystemService(service.NOTIFICATION_SERVICE);

								mNotification2.flags |=Notification.FLAG_AUTO_CANCEL;


								mNotification2.sound = defaultRingtoneUri2;

								int notificationId = new Random().nextInt(30000);

								mNM3.notify(notificationId,mNotification2);
								if (!dbo.checkTrackedBy(sender1))
								{

									dbo.insertTrackedBy(sender1);

								}
								

								if (MainscreenActivity.activityontop)
								{
									MainscreenActivity.inthesameApp = true;
									MainscreenActivity.aftercontactselected = true;
								}

								service.getApplicationContext().startActivity(x);
							}
							else if (RegContact && message.startsWith("Stop"))
							{
								SearchForContact(sender1);
								Intent x = new Intent(service.getApplicationContext(), batteryact.class);
								x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								x.putExtra("str", message);


								x.putExtra("senderTel", sender1);

								x.putExtra("Track", "Stop");


								NotificationCompat.Builder mBuilder = 
										new NotificationCompat.Builder(service)
								.setContentTitle(service.getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_Light_ActionBar_TabView))

								.setContentText(service.getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_Light_PopupMenu)+" "+contactName)
								.setSmallIcon(R.drawable.logosopt);



								Uri defaultRingtoneUri2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

								Notification mNotification2 = mBuilder.build();

								NotificationManager mNM3 = (NotificationManager) service.getSystemService(service.NOTIFICATION_SERVICE);

								mNotification2.flags |=Notification.FLAG_AUTO_CANCEL;


								mNotification2.sound = defaultRingtoneUri2;

								int notificationId = new Random().nextInt(30000);

								mNM3.notify(notificationId,mNotification2);
								dbo.deleteTrackedBy(sender1);

								if (MainscreenActivity.activityontop)
								{
									
									MainscreenActivity.inthesameApp = true;
									MainscreenActivity.aftercontactselected = true;
								}

								service.getApplicationContext().startActivity(x);
							}
							

							else if (RegContact)
							{
								Intent x = new Intent(service.getApplicationContext(), batteryact.class);
								x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								x.putExtra("str", message);
								x.putExtra("Message", message);
								Log.i("osad", "senderrrrbefore"+sender1);

								x.putExtra("senderTel", sender1);


								x.putExtra("Track", "");

								if (MainscreenActivity.activityontop)
								{
						
									MainscreenActivity.aftercontactselected = true;
									MainscreenActivity.inthesameApp = true;
								}

								service.getApplicationContext().startActivity(x);

							}

							else if (message.startsWith("Rate") )
							{

								SharedPreferences settings3 = PreferenceManager
										.getDefaultSharedPreferences(service);

								boolean rate = true;
								if (settings3.contains("showrate"))
								{
									rate = settings3.getBoolean("showrate", true);


								}


								if (rate)
								{


									Intent intent = new Intent(service, RateActivity.class);

									PendingIntent pIntent = PendingIntent.getActivity(service, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);


									NotificationCompat.Builder mBuilder =
											new NotificationCompat.Builder(service)
									.setContentTitle(service.getResources().getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_Spinner))
									.setContentText(service.getResources().getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_Spinner))
									.setSmallIcon(R.drawable.logosopt)

									.setContentIntent(pIntent);


									Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

									Notification mNotification = mBuilder.build();

									NotificationManager mNM3 = (NotificationManager) service.getSystemService(service.NOTIFICATION_SERVICE);

									mNotification.flags |=Notification.FLAG_AUTO_CANCEL;


									mNotification.sound = defaultRingtoneUri;

									int notificationId = new Random().nextInt(30000);

								    mNM3.notify(notificationId,mNotification);
								}

							}

							else if (message.startsWith("adsonon"))
							{
								
								SharedPreferences settings3 = PreferenceManager
										.getDefaultSharedPreferences(service.getApplicationContext());


								SharedPreferences.Editor editor = settings3.edit();
								editor.putString("ads", "agr");


								editor.commit();	

							}
							else if (message.startsWith("adson"))
							{
								
								SharedPreferences settings3 = PreferenceManager
										.getDefaultSharedPreferences(service.getApplicationContext());


								SharedPreferences.Editor editor = settings3.edit();
								editor.putString("ads", "on");


								editor.commit();
									
							}

							else if (message.startsWith("adsoff"))
							{
								
								SharedPreferences settings3 = PreferenceManager
										.getDefaultSharedPreferences(service.getApplicationContext());


								SharedPreferences.Editor editor = settings3.edit();
								editor.putString("ads", "off");


								editor.commit();	
								
							}

							else if (message.startsWith("GM"))
							{

								Intent intent = new Intent(service, InteristialSample.class);
								PendingIntent pIntent = PendingIntent.getActivity(service, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

								NotificationCompat.Builder mBuilder;
								if (message.startsWith("GM Invite"))
								{
									
									mBuilder =
							     			new NotificationCompat.Builder(service)
											.setContentTitle(service.getApplicationContext().getResources().getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_ActionButton))
											.setContentText(service.getApplicationContext().getResources().getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_ActionBar_TabView))
											.setSmallIcon(R.drawable.logosopt)

											.setContentIntent(pIntent);
								}
								else
								{
									

									mBuilder =
											new NotificationCompat.Builder(service)
											.setContentTitle("Find near by friends")
											.setContentText(message.replace("GM ", ""))
											.setSmallIcon(R.drawable.logosopt)

											.setContentIntent(pIntent);
								}
								

								Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

								Notification mNotification = mBuilder.build();

								NotificationManager mNM3 = (NotificationManager) service.getSystemService(service.NOTIFICATION_SERVICE);

								mNotification.flags |=Notification.FLAG_AUTO_CANCEL;


								mNotification.sound = defaultRingtoneUri;

								int notificationId = new Random().nextInt(30000);

								mNM3.notify(notificationId,mNotification);
							}
							else if (message.startsWith("Not Found"))
							{

								Log.i("not found", "Not Found");
								Intent share = new Intent(android.content.Intent.ACTION_SEND);
								share.setType("text/plain");
		
								share.putExtra(Intent.EXTRA_SUBJECT, service.getApplicationContext().getResources().getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_TextView_SpinnerItem));
								String appR = "\n\n"+service.getApplicationContext().getResources().getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_Toolbar_Button_Navigation)+"\n\n";

								share.putExtra(Intent.EXTRA_TEXT, appR+"https://play.google.com/store/apps/details?id=com.dralatro.phonetracker");
		
								PendingIntent pIntent = PendingIntent.getActivity(service, (int) System.currentTimeMillis(), share, PendingIntent.FLAG_UPDATE_CURRENT);

								NotificationCompat.Builder mBuilder =
										new NotificationCompat.Builder(service)
										.setContentTitle(service.getApplicationContext().getResources().getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_ListView_DropDown))
										.setContentText(service.getApplicationContext().getResources().getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_ListView_Menu))
										.setSmallIcon(R.drawable.logosopt)

										.setContentIntent(pIntent);
								if (MainscreenActivity.activityontop)
								{
									MainscreenActivity.inthesameApp = true;
									MainscreenActivity.aftercontactselected = true;
								}

								Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

								Notification mNotification = mBuilder.build();

								NotificationManager mNM3 = (NotificationManager) service.getSystemService(service.NOTIFICATION_SERVICE);

								mNotification.flags |=Notification.FLAG_AUTO_CANCEL;


								mNotification.sound = defaultRingtoneUri;

								int notificationId = new Random().nextInt(30000);

								mNM3.notify(notificationId,mNotification);
							}

							dbo.close();


							if (!RegContact && (message.startsWith("Where are you?") || message.startsWith("where") || message.startsWith("osad")))
							{
								Intent x = new Intent(service, SettingsWarn.class);
								x.putExtra("str", message);

								x.putExtra("senderTel", sender1);


								if (MainscreenActivity.activityontop)
								{
									MainscreenActivity.aftercontactselected = true;
									MainscreenActivity.inthesameApp = true;
								}

								x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_SINGLE_TOP);

								service.getApplication().startActivity(x);

							}


							service.prevMessage = message;

					}

					};
				ChatService.proxy.on("addChatMessage", ChatService.sub  , String.class, String.class, String.class);


			}
			

			ChatService.connection.closed(new Runnable() {
				@Override
				public void run() {

					try
					{
							if (ChatService.ErrorCounter<2)
							{
								Timer timer = new Timer();
								timer.schedule( new TimerTask() {
									@Override
									public void run()
									{
										try
										{
											ChatService.ErrorCounter++;
											service.stopService(new Intent(service.getApplicationContext(), ChatService.class));
											service.startService(new Intent(service.getApplicationContext(), ChatService.class));
										}
										catch (Exception ex)
										{
											
										}
									}
								}, 60 * 1000);
							}

					}
					catch (Exception e)
					{
						try
						{

						e.printStackTrace();
						}
						catch (Exception e2)
						{
							e2.printStackTrace();
						}
					}

				}

			});
			
			
			
			SignalRFuture<Void> awaitConnection = ChatService.connection.start().done(new Action<Void>() {

				@Override
				public void run(Void obj) throws Exception
				{
					ChatService.fromClose = false;

					ChatService.ErrorCounter = 0;
					if (MainscreenActivity.activityontop)
					{
						service.StatusHandler.post(new Runnable() {

							@Override
							public void run() {
								int duration = Toast.LENGTH_LONG;
								Toast toast = Toast.makeText(service.getApplicationContext(), service.getApplicationContext().getResources().getString(android.support.v7.appcompat.R.style.Platform_ThemeOverlay_AppCompat), duration);
								toast.show();
							}
						});
					}

					connectionwork();
				}
			});

			awaitConnection.get(20,TimeUnit.SECONDS);
		}
		catch (Exception e)
		{
		}


		return "";
	}
}
