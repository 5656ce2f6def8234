/*
 * Shows a non-cancelable rating prompt over a plain layout and clears the "showrate" preference as
 * soon as the activity is created. The dialog has three buttons: one opens the app's store page,
 * and the other two open a chooser for a plain-text feedback mail, each with its own subject.
 * Every button writes the same flag to false again, dismisses the dialog and finishes the
 * activity, so the prompt ends the same way whichever choice is made.
 */
package com.dralatro.phonetracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class RateActivity extends Activity {
	
	/**
	 * Leaving with Back still suppresses later prompts, because onCreate has already written the
	 * flag.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
               setContentView(android.support.v7.appcompat.R.layout.abc_alert_dialog_button_bar_material);
                
               // Writing the flag before the dialog appears counts the prompt as shown even if no
               // button is pressed. commit() writes synchronously on the main thread.
               SharedPreferences prefss = PreferenceManager.getDefaultSharedPreferences(RateActivity.this);
               SharedPreferences.Editor editorr = prefss.edit();
               editorr.putBoolean("showrate", false);
               editorr.commit();
               
                // Declared final so the three anonymous listeners can capture it and dismiss it.
                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setTitle("Please rate the app");
                      // Back and outside touches no longer close the dialog, so it ends only
                      // through one of its buttons.
                      dialog.setCancelable(false);
                       dialog.setMessage(this.getResources().getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_PopupMenu));
                     // The single-listener setButton registers the positive button, here the one
                     // that opens the store page.
                     dialog.setButton(this.getResources().getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_PopupMenu_Overflow),
                      new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialogInterface, int which) {
                               
                               // The market: scheme needs a store app to handle it; without one
                               // the rate button only closes the dialog.
                               Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dralatro.phonetracker"));
                               try {
                                   RateActivity.this.startActivity(intent);
                               } catch (ActivityNotFoundException e) { }
                               
                               // This repeats the write made in onCreate, so the flag is false on
                               // this path too.
                               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RateActivity.this);
                               SharedPreferences.Editor editor = prefs.edit();
                               editor.putBoolean("showrate", false);
                               editor.commit();
                               
                               // Dismissing before finish() closes the dialog window while its
                               // activity is still alive.
                               dialog.dismiss();
                               finish();
                           }
                          });
                      
                      // sends an e-mail with a suggestion
                      dialog.setButton3(this.getResources().getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_SeekBar),
                              new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialogInterface, int which) {
                                	  
                                	  SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RateActivity.this);
                                      SharedPreferences.Editor editor = pref.edit();
                                      editor.putBoolean("showrate", false);
                                      editor.commit();
  
                                		// No EXTRA_TEXT is set, so the mail body starts empty.
                                		// Only the subject tells this button's mail from the
                                		// negative button's mail.
                                		final Intent email = new Intent(android.content.Intent.ACTION_SEND);
                                		email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                                		                
                             			email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Needs Improvement!");
                             			email.setType("text/plain"); 

                             		    // The chooser is shown even when no app can send the mail.
                             		    RateActivity.this.startActivity(Intent.createChooser(email, "choose one"));
                                	  
                                         dialog.dismiss();
                                         finish();
                                                  
                                  }
                                 });
                      
                      // setButton2 registers the negative button. It runs the same steps as the
                      // neutral button, with a different subject.
                      dialog.setButton2(this.getResources().getString(android.support.v7.appcompat.R.style.Base_Widget_AppCompat_RatingBar),
                        new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                	
                                	
                                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RateActivity.this);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putBoolean("showrate", false);
                                    editor.commit();
                                    
                                		final Intent email = new Intent(android.content.Intent.ACTION_SEND);
                                		email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                                		                
                             			email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Very bad I don't like!");
                             			email.setType("text/plain"); 

                             		    RateActivity.this.startActivity(Intent.createChooser(email, "choose one"));
                                	  
                                         dialog.dismiss();
                                         finish();
                                         
                                }
                               });
                      
                      // The dialog is shown only after all three buttons are registered.
                      dialog.show();
                                                          
    }

}
