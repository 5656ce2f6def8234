package com.dralatro.phonetracker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

public class MainscreenActivity extends Activity  {

	CustomAdapter dataAdapter = null;
 
	Button btnAdd, btnShare, btnShareLocation;
	private ArrayList  mPeopleList;
	public static boolean inthesameApp = false;
	public static boolean aftercontactselected = false;
	private UiLifecycleHelper uiHelper;
	public static boolean activityontop = false;
	public static boolean shareButton = false;
	public final static String HUB_URL = "http://203.0.113.10:8080/signalr";
	public final static String SERVER_ADDRESS = "203.0.113.10:8080";
	private InterstitialAd interstitialAd;
	public final static String HUB_NAME = "MyHub";
	DBHelper dbhelp;
	ArrayList contactList;
	Contact selectedContact;
	ListView listView;
	public static final String CONNECTION_QUERYSTRING = "myVal=1";
	public static Contact totransfer;
	CustomAdapter2 mAdapter;
	boolean First = true;
	boolean fromOnCreate = false;
	boolean interstitialCanceled;
	Bundle params = new Bundle();
	EditText et;
	TextView tv;
	String SelectedcontactName;
	String SelectedcontactId;
	String SelectedContactPhone;
	int countAdLoads = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        
        try{
             setContentView(R.layout.activity_main);	
        }
        catch (Exception e)
        {
        	 setContentView(R.layout.activity_main_tablet);	
        }

        
        try{
	    uiHelper = new UiLifecycleHelper(this, null);
	    uiHelper.onCreate(savedInstanceState);
        }
        catch (Exception e)
        {
        	
        }
	    LinearLayout linear = (LinearLayout) findViewById(R.id.mainscreen);
	    linear.getBackground().setAlpha(170);
	    if (ChatService.connection!=null&& ChatService.connection.getState().equals(ConnectionState.Connected))
	    {
	    	Toast.makeText(this, getApplicationContext().getResources().getString(R.style.Platform_ThemeOverlay_AppCompat_Dark), Toast.LENGTH_LONG).show();
	    }
	    
	    else{
	    
	    	fromOnCreate=true;
	    Thread t = new Thread() {

		    public void run() {
		    	Intent mServiceIntent = new Intent(MainscreenActivity.this, ChatService.class);
				MainscreenActivity.this.stopService(mServiceIntent);
		    	Log.i("osad", "First");
	    Intent mServiceIntent2 = new Intent(MainscreenActivity.this, ChatService.class);
	    MainscreenActivity.this.startService(mServiceIntent2);
		    }
	    };
	    t.start();
	    }    
	    dbhelp = new DBHelper(MainscreenActivity.this);
	    
	    //displaye the list of recent contacts
	    displayListView();
	    
	    
      
	    
        //check GPS status and recomend to turn it on
          Thread thread = new Thread() {
	        

			boolean gps_enabled = false;
	           boolean network_enabled = false;

	           public void run() {
 	           LocationManager locationManager = (LocationManager)MainscreenActivity.this.getSystemService(Context.LOCATION_SERVICE);
 	          try{
  	           gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
 	          }
 	          catch(Exception ex){}
 	          try{
 	           network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
 	          }
 	          catch(Exception ex){}
 	          
 	           // notify user
        runOnUiThread(new Runnable() {
        	    public void run() {
	           if(gps_enabled ||network_enabled){
	           }
	           else
	           {
	      	final    AlertDialog Alert_Mybtn =  new AlertDialog.Builder(MainscreenActivity.this).create();
	      	Alert_Mybtn.setTitle("Location Settings");
	      	Alert_Mybtn.setMessage(getResources().getString(R.style.Base_Theme_AppCompat_Dialog_MinWidth));
	      	Alert_Mybtn.setButton(getResources().getString(R.style.Base_V21_Theme_AppCompat_Light),  new DialogInterface.OnClickListener(){
	                 @Override
	                 public void onClick(DialogInterface dialog, int which) {
		                 Alert_Mybtn.dismiss();
	              	try{
	                  Intent dialogIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                  dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                  startActivity(dialogIntent);
	              	}
	              
	              	catch(Exception ex){}
	                 }
	             });
	      	Alert_Mybtn.setButton2(getResources().getString(R.style.Base_Widget_AppCompat_Button_Small), new DialogInterface.OnClickListener(){
	          	 @Override
	              public void onClick(DialogInterface dialog, int which) {
	                   Alert_Mybtn.dismiss();
	              	}
	          	
       		 });
	      	Alert_Mybtn.show();
	          }
        	    }
        	});
	          }
        	};
	          thread.start();
	
			     btnShare = (Button) findViewById(R.id.shareApp);	    
			    btnShareLocation = (Button) findViewById(R.id.shareLocation);	
			    
			    btnShareLocation.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View view) {
	
			       
	
	
	                   inthesameApp=true;
	                   shareButton=true;		     
	            	final String[] options = {getResources().getString(R.style.Base_AlertDialog_AppCompat), getResources().getString(R.style.Base_Animation_AppCompat_Dialog), getResources().getString(R.style.Base_AlertDialog_AppCompat_Light), getResources().getString(R.style.Base_Animation_AppCompat_DropDownUp)};
	            	ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainscreenActivity.this, android.R.layout.simple_spinner_item, options);	 
	            	Spinner spin = new Spinner(MainscreenActivity.this);		
	            	spin.setAdapter(adapter);			
	 
	            	AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainscreenActivity.this);
	          		alertDialog.setTitle(getResources().getString(R.style.Base_V22_Theme_AppCompat_Light));		
	            	// Setting Dialog Message		
	          	alertDialog.setMessage(getResources().getString(R.style.Base_TextAppearance_AppCompat_Widget_Button_Inverse));
	            	final LinearLayout lay = new LinearLayout(MainscreenActivity.this);
	            	lay.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
	            	lay.setOrientation(LinearLayout.VERTICAL);
	            	final EditText input = new EditText(MainscreenActivity.this);
	            	
	 
	            	lay.addView(spin);
	            	lay.addView(input);
	            	
	 
	            	spin.setOnItemSelectedListener(new OnItemSelectedListener() {
	 
	                
	            		@Override
	            		public void onItemSelected(AdapterView<?> arg0, View arg1,
	            				int pos, long id) {
	                
	            					if ( pos != 0)
	            						input.setText(options[pos]);
	            		}	
	 
	            		@Override
	            		public void onNothingSelected(AdapterView<?> arg0) {
	                
	            					input.setText("");
	            		}
	            	});
	 
	            	alertDialog.setView(lay);		
	                    alertDialog.setPositiveButton(getResources().getString(R.style.Base_V21_Theme_AppCompat_Light), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int which) {
			    ShareLocation(input.getText()+"");
			    }
			    });
			    alertDialog.setNegativeButton(getResources().getString(R.style.Base_Widget_AppCompat_Button_Small),
			            new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			            	}
			    });
	            	// Showing Alert Message
			    alertDialog.create().show();
			     
		          	}
			
			 });
            
		    btnAdd = (Button) findViewById(R.id.findPeopleBtn);
		    
		
				try{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					if (!prefs.contains("animateDone"))
					{
						startAnimation();
					}
					else
					{
					boolean animateDone = prefs.getBoolean("animateDone",true);
					
					if (animateDone)
		    			{
		    				btnAdd.clearAnimation();
				    		btnShareLocation.setVisibility(View.VISIBLE);
							btnShare.setVisibility(View.VISIBLE);
						
		    			}
					else
					{
						startAnimation();
					}
					}

	    		}
	    		catch (Exception e )
	    		{
			btnShareLocation.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.VISIBLE);
	    		}
	    mPeopleList = new ArrayList();

	    

	    mAdapter = new CustomAdapter2( this, R.layout.notification_media_cancel_action, mPeopleList );		
		    btnShare.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View view) {
	

		        	
		        		try{
			            inthesameApp=true;
			            shareButton=false;
		            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);  
		            sharingIntent.setType("text/plain");	
		            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getApplicationContext().getResources().getString(R.style.Base_Widget_AppCompat_TextView_SpinnerItem));	
		            String shareBody = "\n\n"+getApplicationContext().getResources().getString(R.style.Base_Widget_AppCompat_Toolbar_Button_Navigation)+"\n\n";   
		           
	
			    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody+
			    "https://play.google.com/store/apps/details?id=com.dralatro.phonetracker");    
		            startActivity(Intent.createChooser(sharingIntent, "choose one"));

		        	}
		        			
		      	  
		        	catch (Exception e)
		        		{
		        	
		        		}
		        	  
		    	  
		        				
		      	}

			 });
			    
			    
		   
		    
		    btnAdd.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View view) {

	           		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());	
				SharedPreferences.Editor editor = prefs.edit();
		    		editor.putBoolean("animateDone", true);
		    		editor.commit();
			         inthesameApp=true;
				SendMessageToContact();
				btnAdd.clearAnimation();

	    
			        }

				 });
		    
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	
	        params2.setMargins( 60, 50, 60, 10 );
                btnAdd.setLayoutParams( params2);
	
	        params.setMargins( 60, 15, 60, 15 );
                btnShare.setLayoutParams( params);
                btnShareLocation.setLayoutParams( params );
  
        
    }
//FACEBOOK
    @Override
    protected void onSaveInstanceState(Bundle outState) {
          super.onSaveInstanceState(outState);
          try{
          if (uiHelper != null) {
          uiHelper.onSaveInstanceState(outState);
          }
          }

	catch (Exception e) {}  
    }

//FACEBOOK END


//Animateing Add contact button
    public void startAnimation(){
        Animation anim = new AlphaAnimation(1.00f, 0.3f);
        anim.setDuration(1000); //You can manage the blinking time with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(4);
        anim.setRepeatMode(Animation.REVERSE);
        btnAdd.startAnimation(anim);
        
	
	    btnShareLocation.setVisibility(View.GONE);
	    btnShare.setVisibility(View.GONE);
    	
    	
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home, menu);
if ( !FacebookDialog.canPresentShareDialog(getApplicationContext(),
        FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
        {
              menu.findItem(R.id.action_share).setVisible(false);
        }
else
{
menu.findItem(R.id.action_share).setVisible(true);
}
	return true;
    }

    @Override
    public void onDestroy() {
        activityontop = false;
        super.onDestroy();
 try{
    if (uiHelper != null) {
        uiHelper.onDestroy();
    }
}
catch (Exception e) {}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		try{

	    if (uiHelper != null) {
	        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {	
	            @Override
	            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	                Log.e("Activity", String.format("Error: %s", error.toString()));
	            	}	
	            @Override
	            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	                Log.i("Activity", "Success!");
	            	}
	        	});
  	}
		

	}
	catch (Exception e) {}

                if (resultCode == Activity.RESULT_OK && data != null) {
		Cursor cursor = null;
                    Uri contactData = data.getData();
                    if (contactData != null) {
                        
                    String id = contactData.getLastPathSegment();
			     try {
                        try { 
				
 			if (First){
                            cursor =  getContentResolver().query(contactData, new String[] { Phone._ID, Phone.NUMBER, Phone.TYPE, Phone.DISPLAY_NAME }, null, null, null);
			} 
			else 
			{
			
		if ( !id.trim().equals(""))
                	 {            
		            cursor = getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone._ID, Phone.NUMBER, Phone.TYPE, Phone.DISPLAY_NAME }, Phone.CONTACT_ID + " = ? OR " + Phone._ID + " = ?", new String[] { id, id }, null);
                	}
		else
	                cursor =  getContentResolver().query(contactData, new String[] { Phone._ID, Phone.NUMBER, Phone.TYPE, Phone.DISPLAY_NAME }, null, null, null);
		}
                            	}
                              catch (Exception e) { cursor =  getContentResolver().query(contactData, new String[] { Phone._ID, Phone.NUMBER, Phone.TYPE, Phone.DISPLAY_NAME }, null, null, null);  }
    
		                  if (cursor != null && cursor.moveToFirst()) {
	                              SelectedcontactId = cursor.getString(0);
			             String number = cursor.getString(1);
				     int contactType  = cursor.getInt(2);
	                              SelectedcontactName = cursor.getString(3);
				       Log.i("osad","selected contact name" + SelectedcontactName);
					
			            	SelectedContactPhone=number;
                           		showSelectedNumber(SelectedcontactName, number);
					
				if (selectedContact==null)
				{
					selectedContact = new Contact(SelectedcontactId,SelectedcontactName,SelectedContactPhone,false);
				}
					
				else
				{
					selectedContact.ID=SelectedcontactId;	
					selectedContact.name=SelectedcontactName;
					selectedContact.phone=SelectedContactPhone;
				}
	                    
	                                    
	                        } else { Log.i("osad", "Cursor is Null"); }
        	
				aftercontactselected=true;
		
				SendMessageToContactAfterContactSelected();


		    } catch (Exception e) {
		        e.printStackTrace();
		    } 
                    }
        }
inthesameApp = true; 
	}


public void loadInterstitial() {

    AdRequest adRequest = new AdRequest.Builder().addTestDevice("BD5ED7BD9226600BCEF291E80CE82475").build();
    interstitialAd.loadAd(adRequest);
    
 }


    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
	    
	}
    }			


	@Override
        public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menuitem_delete)
        {
	
		   	StringBuffer responseText = new StringBuffer();
                    	responseText.append("The following were selected...\n");

	    		ListView lv = (ListView) findViewById(R.id.listView1);

		for(int i=0;i<lv.getAdapter().getCount();i++){		      
		    Contact contact = (Contact)lv.getAdapter().getItem(i);
		    if(contact.isSelected()){
		        responseText.append("\n" + contact.getName());
			dbhelp.open();
			dbhelp.deleteRecentContact(contact.ID);
			dbhelp.close();
		}
		}
			GetAllRecentContacts();
			dataAdapter.notifyDataSetChanged();
		    
		Toast.makeText(getApplicationContext(),
			    responseText+" Deleted", Toast.LENGTH_LONG).show();
			return true;
        }
         else if(item.getItemId() == R.id.menuitem_settings)
        {
               inthesameApp=true;
             startActivity(new Intent(MainscreenActivity.this, SettingsActivity.class));
        }
            else if (item.getItemId() == R.id.action_share)   
            { 
    try{
		if (FacebookDialog.canPresentShareDialog(getApplicationContext(),
	      	  FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
	FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(MainscreenActivity.this)
	    .setLink("https://play.google.com/store/apps/details?id=com.dralatro.phonetracker")
	    .setCaption(getApplicationContext().getResources().getString(R.style.Base_Widget_AppCompat_TextView_SpinnerItem))
	    .setDescription(getApplicationContext().getResources().getString(R.style.Base_Widget_AppCompat_Toolbar_Button_Navigation))
	    .build();
		  if (uiHelper != null) {
		      uiHelper.trackPendingDialogCall(shareDialog.present());
		  } 	
		}
	}
	catch (Exception ex){}
		    	    
  }
       
        else
        {
        	Toast.makeText(MainscreenActivity.this, "Please Install facebook app to share your location", Toast.LENGTH_LONG).show();
    }

	return true;
        }


 public void onResume() {

	super.onResume();
	try{

	if (uiHelper != null) {
	    uiHelper.onResume();
	}
	}
	catch (Exception e) {}
	try{
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());	
	if (prefs.contains("animateDone"))
	{
	boolean animateDone = prefs.getBoolean("animateDone",true);

		    		if (animateDone)
		    		{
		    			btnAdd.clearAnimation();
				btnShareLocation.setVisibility(View.VISIBLE);
				btnShare.setVisibility(View.VISIBLE);
				
		    		}	
	}
	}
	catch (Exception e ) {}
		

		if ((ChatService.connection==null||ChatService.connection.getState().equals(ConnectionState.Disconnected))&&! fromOnCreate){ 
		    Intent mServiceIntent = new Intent(MainscreenActivity.this, ChatService.class);
		MainscreenActivity.this.stopService(mServiceIntent);
		Log.i("osad", "Fifth");
		    Intent mServiceIntent2 = new Intent(MainscreenActivity.this, ChatService.class);
		    MainscreenActivity.this.startService(mServiceIntent2);
			    }
			fromOnCreate=false;
		if (aftercontactselected==false)
		{
			inthesameApp = false; 
		} 
		else
		{
			aftercontactselected=false;
		}
	LinearLayout linear = (LinearLayout) findViewById(R.id.mainscreen);
	linear.getBackground().setAlpha(170);
	activityontop = true;
	

}

@Override
public void onPause() {
	activityontop = false;
	super.onPause();
	try{
	if (uiHelper != null) {
	    uiHelper.onPause();
	}
	}
		catch (Exception e) {}	
	if (inthesameApp==false)
		finish();
		
    
     
}




private void displayListView() { 

	     
	contactList = new ArrayList();

	GetAllRecentContacts();

	        dataAdapter = new CustomAdapter(this,
	                R.layout.recentcontact_info, contactList);
	       listView = (ListView) findViewById(R.id.listView1);
	if (dataAdapter != null)
		listView.setAdapter(dataAdapter);
	
    

listView.setOnItemClickListener(new OnItemClickListener() {

	    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	          // When clicked, show a toast with the contact name
		    
		   totransfer = (Contact) parent.getItemAtPosition(position);
	           Toast.makeText(getApplicationContext(),
	               "Clicked on Row: " + totransfer.getName(), Toast.LENGTH_LONG ).show();

	     Intent myIntent = new Intent(MainscreenActivity.this,LocationsView.class);
	     myIntent.putExtra("Number2", totransfer.phone); 
	     myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myIntent);
	    	
	  }
	});


}
	 private boolean fbAppInstalledOrNot(String uri) {
	        PackageManager pm = getPackageManager();
	        boolean app_installed = false;
	        try {
	               pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	               app_installed = true;
	        }
	        catch (PackageManager.NameNotFoundException e ) {
	               app_installed = false;
	        }
	
	     return app_installed;
	   
	 }

	void SendMessageToContact()
	{

	if ( !CheckSelectedContact())
	{
	       try {

		        First=true;
	              Intent intent = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
	              startActivityForResult(intent, 1);
	          } catch (Exception e) {
	    First=false;
	               Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	              intent.setType(Contacts.CONTENT_ITEM_TYPE);
	              startActivityForResult(intent, 1);
	    
	          }}		
		
	
	}
public void ShareLocation(String message)
	{
DBHelper helper = new DBHelper(this.getApplicationContext());
    	helper.open();
        	Cursor cur = helper.getAllContacts();
	int i=0;
	  if (cur.moveToFirst()) {
	    do {
	        try{
	    new LongOperation().execute(cur.getString(3).replaceAll("[\\s\\-()]", ""),helper.getContact("-2").phone.replaceAll("[\\s\\-()]", ""),"share:"+message);
	        }
		catch (Exception e)
		{
	            e.printStackTrace();
		}
	    } while (cur.moveToNext());
	}
	 cur.close();
	Log.i("count contact", i+"");
    	helper.close();

	
	}


	
	void SendMessageToContactAfterContactSelected()
	{
	
		if (selectedContact!=null)
		{


	    dbhelp.open();
        	if(!dbhelp.checkRecent(selectedContact.ID)){
	            dbhelp.insertRecentContact(selectedContact.ID,selectedContact.name,selectedContact.phone.replaceAll("[\\s\\-()]", ""));
	        }
	if (Via.WhichMethod(getApplicationContext()).equals("SignalR"))
	{
		 try
		{
	                 inthesameApp=true;
			 aftercontactselected=true;

		 	Intent intent = new Intent(this, ReminderActivity.class);
			startActivity(intent);

	        	new LongOperation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,dbhelp.getContact("-2").phone.replaceAll("[\\s\\-()]", ""),selectedContact.phone.replaceAll("[\\s\\-()]", ""),"");
	            dbhelp.close();

		}
	catch (Exception e)
		{
	            e.printStackTrace();
		}
	}
	else
	{
	        final SmsManager sm = SmsManager.getDefault();
	        sm.sendTextMessage(selectedContact.phone, null, "osad", null, null);
	}
	
       		dbhelp.close();
        	GetAllRecentContacts();
		selectedContact=null;
	}
	}

 boolean CheckSelectedContact() {

    	StringBuffer responseText = new StringBuffer();
    	responseText.append("The following were selected...\n");

		boolean found =false;
    	for(int i=0;i<contactList.size();i++)
    	{		      
	            Contact contact = (Contact) contactList.get(i);
	            if(contact.isSelected())
	            {
	                	aftercontactselected=false;
				found=true;
	                responseText.append("\n" + contact.getName());
		
	if (Via.WhichMethod(getApplicationContext()).equals("SignalR"))
	{
		 try
		{
                        DBHelper helper = new DBHelper(this.getApplicationContext());
		        helper.open();	
			 new LongOperation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,helper.getContact("-2").phone.replaceAll("[\\s\\-()]", ""),contact.phone.replaceAll("[\\s\\-()]", ""),"");
	            helper.close();
		}
	catch (Exception e)
		{
	            e.printStackTrace();
		}
	}
	else
	{
	        final SmsManager sm = SmsManager.getDefault();
	        sm.sendTextMessage(contact.phone, null, "osad", null, null);
	}
	            }
    	}
	return found;
	
	}



public void GetAllRecentContacts() 
	{
	dbhelp.open();
	contactList.clear();
	Cursor cur2=dbhelp.getAllrecentContacts();
	if (cur2.moveToFirst()) {  
	    do {

	        Contact contact = new Contact(cur2.getString(1),cur2.getString(2),cur2.getString(3), false);
	        contactList.add(contact); 
	    } while (cur2.moveToNext());
	}
	cur2.close();
	if (dataAdapter!=null)
		dataAdapter.notifyDataSetChanged();	
	dbhelp.close();
}

public void PopulatePeopleList() 
	      {
	             mPeopleList.clear();
	             Cursor people = this.managedQuery(Contacts.CONTENT_URI, null, null, null, null);
	if (people!=null){
	             while (people.moveToNext()) {
	                 String contactName = people.getString(
	                         people.getColumnIndex(Contacts.DISPLAY_NAME));
	                 String contactId = people.getString(
	                         people.getColumnIndex(Contacts._ID));
	                 String hasPhone = people.getString(
	                         people.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
	
	                 if ((Integer.parseInt(hasPhone) > 0)) {
	                     // The contact has numbers, so query them
	                     Cursor phones = getContentResolver().query(
	                             Phone.CONTENT_URI,
	                             null,
	                             Phone.CONTACT_ID + " = " + contactId,
	                             null,
	                             null);
	 			if (phones!=null){	
	                     while (phones.moveToNext()) {	                         
	                         //store each number of the contact
	                         String phoneNumber = phones.getString(
	                                 phones.getColumnIndex(Phone.NUMBER));
	                         mPeopleList.add(new Contact(contactId,contactName,phoneNumber, false));
	                     }
			}
	                 }
	             }
		}

	    }

public void showSelectedNumber(String name, String number) {

    Toast.makeText(this,name + ": " + number, Toast.LENGTH_LONG).show();
}
public boolean isNetworkServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (ChatService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

private class mytask extends AsyncTask< Void, Void, Void > {


     protected Void doInBackground( Void... unused ) {
         PopulatePeopleList();
        return null;
    }
  

}


class LongOperation extends AsyncTask<String, Void, String> {
	 Timer timer = new Timer();
boolean flagError = true;
// Per task, so tasks running side by side keep their own retries and results.
boolean sentCorrectlyscreen = false;
int countSent = 0;
    protected String doInBackground(String... which) {
	Log.i("osad","Messages"  );
	Log.i("osad","Messages" + which[2] );
	try{
	Platform.loadPlatformComponent(new AndroidPlatformComponent());
	sentCorrectlyscreen=false;
if (ChatService.connection==null || ChatService.proxy==null || !ChatService.connection.getState().equals(ConnectionState.Connected)) {
	Log.i("signalr","Disconnected"  );
	boolean add =true;
		for (int j =0;  j< Utilities.outbound.size();j++){
		if(Utilities.outbound.get(j).param0.equals(which[0])&&Utilities.outbound.get(j).param1.equals(which[1])) add=false;
		}
if (add)
{
	Utilities.outbound.add(new Message(which[0],which[1]));		
}

Intent mServiceIntent = new Intent(getApplicationContext(), ChatService.class);
MainscreenActivity.this.stopService(mServiceIntent);
		Log.i("osad", "Second");
Intent mServiceIntent2 = new Intent(getApplicationContext(), ChatService.class);
MainscreenActivity.this.startService(mServiceIntent2);
}	
else if (ChatService.connection==null)
{
	boolean add =true;
		for (int j =0;  j< Utilities.outbound.size();j++){
		if(Utilities.outbound.get(j).param0.equals(which[0])&&Utilities.outbound.get(j).param1.equals(which[1])) add=false;
		}
if (add)
{
	Utilities.outbound.add(new Message(which[0],which[1]));		
}

	Log.i("osad", "Third");
Intent intent = new Intent(getApplicationContext(), ChatServiceStarter.class);
getApplicationContext().startService(intent);

}
else if (ChatService.proxy!=null){
 		if (which[0]!=null&&which[1]!=null)
	{
	countSent=0;
	do
	{

	try {
	     if (which[2].equals("")){
	    	ChatService.proxy.invoke("SendChatMessage",   which[0], which[1], "osad").get(15, TimeUnit.SECONDS);
		Log.i("osad Message","No Messages" + which[2] );
	     }
	     else
	{
	    ChatService.proxy.invoke("SendChatMessage",    which[0], which[1],"osad ?*msg:"+which[2]).get(15, TimeUnit.SECONDS);
		Log.i("osad Message","Messages" + which[2] + "sent to" + which[0] );
	}
			sentCorrectlyscreen =true;
			
			  } catch (InterruptedException e) {
		                e.printStackTrace();
				countSent++;
				sentCorrectlyscreen =false;
		            } catch (ExecutionException e) {
		                e.printStackTrace();
				countSent++;
				sentCorrectlyscreen =false;
		            }
			 catch (Exception e)
			{
			sentCorrectlyscreen =false;
			countSent++;
			}




	}while(!sentCorrectlyscreen&&countSent<2);

}	

if (aftercontactselected==false)
{
	runOnUiThread(new Runnable() {
	    public void run() {

 		Toast.makeText(getApplicationContext(),getApplicationContext().getResources().getString(R.style.Platform_ThemeOverlay_AppCompat_Light), Toast.LENGTH_LONG).show();
		}
	});
}



}
if (ChatService.proxy==null)
flagError = true;
else 
flagError=false;

	}
	catch (Exception e){}

	try{
	if (!sentCorrectlyscreen)
	{
		boolean add =true;
			for (int j =0;  j< Utilities.outbound.size();j++){
			if(Utilities.outbound.get(j).param0.equals(which[0])&&Utilities.outbound.get(j).param1.equals(which[1])) add=false;
			}
	if (add)
	{
		Utilities.outbound.add(new Message(which[0],which[1]));		
	}
		Log.i("osad", "Forth");
	Intent intent = new Intent(getApplicationContext(), ChatServiceStarter.class);
	getApplicationContext().startService(intent);
	return "";
	}
	}catch (Exception e){}
	return "";
    }
	
boolean isNetworkConnectionAvailable(){

    ConnectivityManager cm =
        (ConnectivityManager) MainscreenActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    if (info == null) return false;
    NetworkInfo.State network = info.getState();
    return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
}
 
}
}
