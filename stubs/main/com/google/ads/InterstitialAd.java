// Stand-in for the AdMob SDK, which no registry serves: a full-screen ad that is "received" as soon
// as it is loaded and shows nothing.
package com.google.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd implements Ad {
	private final String adUnitId;
	private AdListener adListener;
	private boolean ready = false;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		ready = true;
		if (adListener != null) {
			adListener.onReceiveAd(this);
		}
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		Log.i("InterstitialAd", "stand-in ad " + adUnitId + " presents nothing");
		ready = false;
	}
}
