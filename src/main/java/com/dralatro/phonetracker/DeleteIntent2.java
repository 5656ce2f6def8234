package com.dralatro.phonetracker;

import android.app.Activity;
import android.os.Bundle;

/**
 * Dismisses a received-location notification and drops it from ChatService's grouping lists.
 */
public class DeleteIntent2 extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeleteIntent.clear(this, ChatService.randoms2, ChatService.notifications2, ChatService.contacts2);
		finish();
	}
}
