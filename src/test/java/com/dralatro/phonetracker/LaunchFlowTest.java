package com.dralatro.phonetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

	@Test
	public void startButtonStoresAgreementAndAgreedUserGoesOnAfterTwoSeconds() {
		SplashActivitynew splash = Robolectric.setupActivity(SplashActivitynew.class);
		ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
		Button start = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals("START", start.getText().toString());
		start.performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("is_agreed_policy", false));
		assertEquals(PreInteristial.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		SplashActivitynew again = Robolectric.setupActivity(SplashActivitynew.class);
		assertEquals(0, ((ViewGroup) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertFalse(again.isFinishing());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(PreInteristial.class.getName(), next.getComponent().getClassName());
	}
}
