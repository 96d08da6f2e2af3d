// Stand-in for the ad service's full-screen ad (com.google.android.gms.ads), which no registry here serves.
// The ad service is not rebuilt: loading fetches nothing, and showing puts up a plain "Interstitial ad" toast.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.Toast;

public final class InterstitialAd {
	private final Context context;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void show() {
		Toast.makeText(context, "Interstitial ad", Toast.LENGTH_SHORT).show();
	}
}
