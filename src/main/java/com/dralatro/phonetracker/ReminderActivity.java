/*
 * Shows a reminder screen with a dimmed background, an OK button that closes it and a share button
 * that offers a plain-text message through a chooser. On creation it sets two static flags on
 * MainscreenActivity to true. onDestroy resets only inthesameApp.
 */
package com.dralatro.phonetracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ReminderActivity extends Activity {
	private TextView tv1;	  

	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_setreminder);
	       
	     	// These are static fields shared through MainscreenActivity. aftercontactselected
	     	// stays true after this activity ends.
	     	MainscreenActivity.inthesameApp = true;
	     	MainscreenActivity.aftercontactselected=true;
	       
	    LinearLayout background=(LinearLayout)findViewById(R.id.mainlayreminder);
	    Drawable d=background.getBackground();
	    // Alpha runs from 0 to 255, so 60 leaves the background at about 24% opacity (60/255 ≈
	    // 0.235).
	    d.setAlpha(60);
	  
	    tv1 = (TextView) findViewById(R.id.textText1);  
	    tv1.setText(this.getResources().getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_ActionButton_Overflow));
	  
	    Button buttonmainscreen = (Button) findViewById(R.id.okbutton);
	    buttonmainscreen.setOnClickListener(new OnClickListener(){
        public void onClick(View view) {
                       finish();
              }});
	    
            
	    Button share = (Button) findViewById(R.id.sharebutton);
	    share.setOnClickListener(new OnClickListener(){
        public void onClick(View view) {
        	// Any exception while building or starting the share is swallowed, so the button then
        	// does nothing visible.
        	try {
        		  Intent i = new Intent(Intent.ACTION_SEND);
        		  i.setType("text/plain");
        		  i.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getResources().getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_TextView_SpinnerItem)); // Subject line
        		  // The body becomes two newlines, the text resource, two more newlines, and then
        		  // the store address, so the message opens with a blank line.
        		  String sAux = "\n";
           		  sAux = sAux + "\n" + getApplicationContext().getResources().getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_Toolbar_Button_Navigation) + "\n\n";
           		  sAux = sAux + "https://play.google.com/store/apps/details?id=com.dralatro.phonetracker";
        		  i.putExtra(Intent.EXTRA_TEXT, sAux); // Body text
        		  startActivity(Intent.createChooser(i,"choose one"));
        		 } catch(Exception e) { }
        }
        });
	  
	}
	  
	@Override
	public void onDestroy() {
	    // The flag is cleared before super.onDestroy().
	    MainscreenActivity.inthesameApp=false;
	    super.onDestroy();    
	    }

	/**
	 * onPause and onResume only defer to the superclass.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
