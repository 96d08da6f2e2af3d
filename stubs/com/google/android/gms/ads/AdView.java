// Stand-in for the ad service's banner view (com.google.android.gms.ads), which no registry here serves.
// The ad service is not rebuilt: a layout inflates it as an empty frame that takes no room, and loading an ad fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing here, unlike the real AdView, which requests and shows a banner ad.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
