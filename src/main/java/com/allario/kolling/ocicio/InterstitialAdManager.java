/*
 * Wraps one interstitial ad. The constructor loads it under the app's ad unit id, and showAd
 * displays the loaded ad and then immediately requests another, reusing a single AdRequest.
 */
package com.allario.kolling.ocicio;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class InterstitialAdManager {
	private InterstitialAd interstitialAd;
	AdRequest adRequest = new AdRequest.Builder().build();

	public InterstitialAdManager(Context context) {
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(context.getString(R.string.ADMOB_INTRESTITIAL_ADUNIT_ID));
		interstitialAd.loadAd(adRequest);
	}

	public void loadAd() {
		interstitialAd.loadAd(adRequest);
	}

	public void showAd() {
		interstitialAd.show();
		loadAd();
	}

}
