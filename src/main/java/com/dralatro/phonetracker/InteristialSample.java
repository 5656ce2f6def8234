package com.dralatro.phonetracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The interstitial step: unless preference "ads" is "off", an interstitial is loaded and shown;
 * when it is closed, fails or is skipped, the app goes on.
 */
public class InteristialSample extends Activity {
	InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("ads", "").equals("off")) {
			goOn();
			return;
		}
		interstitial = new InterstitialAd(this);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitial.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				goOn();
			}

			@Override
			public void onAdClosed() {
				goOn();
			}
		});
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	void goOn() {
		startActivity(new Intent(this, SplashScreen.class));
		finish();
	}
}
