// Stand-in for the legacy AdMob SDK's banner: serves no ad, logs each request.
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private final AdSize mAdSize;
	private final String mAdUnitId;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		mAdSize = adSize;
		mAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		Log.i("AdMob", "Ad requested for " + mAdUnitId + " at " + mAdSize + "; no ad served.");
	}
}
