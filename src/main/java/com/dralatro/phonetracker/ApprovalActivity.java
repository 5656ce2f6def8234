package com.dralatro.phonetracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks whether an unknown requester may have the location. OK registers the requester and
 * answers; Cancel answers nothing. Both clear the request notification.
 */
public class ApprovalActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras = getIntent().getExtras();
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.title_track_approval))
				.setMessage(extras.getString("ContactName") + " " + getString(R.string.Request_your_location))
				.setCancelable(false)
				.setPositiveButton(getString(R.style.Base_V21_Theme_AppCompat_Light), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DBHelper dbhelp = new DBHelper(ApprovalActivity.this);
						dbhelp.open();
						dbhelp.insertContact(extras.getString("ContactId"), extras.getString("ContactName"),
								extras.getString("senderTel"));
						dbhelp.close();
						Intent answer = new Intent(ApprovalActivity.this, batteryact.class);
						answer.putExtra("str", extras.getString("str"));
						answer.putExtra("senderTel", extras.getString("senderTel"));
						answer.putExtra("ContactName", extras.getString("ContactName"));
						startActivity(answer);
						close();
					}
				})
				.setNegativeButton(getString(R.style.Base_Widget_AppCompat_Button_Small), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						close();
					}
				})
				.show();
	}

	void close() {
		DeleteIntent.clear(this, SettingsWarn.randoms, SettingsWarn.notifications, SettingsWarn.contacts);
		finish();
	}
}
