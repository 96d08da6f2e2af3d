// Stand-in for the ad service's AdRequest (com.google.android.gms.ads), which no registry here serves.
// The ad service is not rebuilt: a request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

	/**
	 * Has only build(), unlike the real builder, which also takes request settings.
	 */
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
