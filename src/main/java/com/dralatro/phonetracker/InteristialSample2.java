package com.dralatro.phonetracker;

import android.content.Intent;

/**
 * The interstitial step before a contact's locations: then the notification is cleared as
 * DeleteIntent2 does and LocationsView opens for extra Number2.
 */
public class InteristialSample2 extends InteristialSample {

	@Override
	void goOn() {
		DeleteIntent.clear(this, ChatService.randoms2, ChatService.notifications2, ChatService.contacts2);
		Intent intent = new Intent(this, LocationsView.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("Number2", getIntent().getStringExtra("Number2"));
		startActivity(intent);
		finish();
	}
}
