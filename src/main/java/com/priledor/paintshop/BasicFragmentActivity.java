/*
 * FragmentActivity base that reports its start and stop to EasyTracker and shows interstitial ads
 * on a timer. onCreate starts the counter only when the saved full-screen preference is on. Each
 * tick after the first calls loadAd, and onReceiveAd shows the loaded ad.
 */
package com.priledor.paintshop;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;

import com.common.utils.Logger;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.google.analytics.tracking.android.EasyTracker;
import com.priledor.paintshop.util.PreferredData;
import com.priledor.paintshop.util.UIConstants;

public class BasicFragmentActivity extends FragmentActivity implements AdListener {
	
	private InterstitialAd interstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EasyTracker.getInstance().activityStart(this);
		preferredData = new PreferredData(this);
		
		interstitialAd = new InterstitialAd(this, "YOUR_AD_UNIT_ID");
		interstitialAd.setAdListener(this);
		
		if (adCounter != null && preferredData != null && preferredData.getShowFullScreenAd()) {
			adCounter.start();
		}
	}
	
	/**
	 * Runs for 24 h (86,400,000 ms) and ticks every AD_SHOW_INTERVAL_SHORT ms; it is built at
	 * construction, before onCreate, so the null check there always passes.
	 */
	AdCounter adCounter = new AdCounter(24 * 60 * 60 * 1000, UIConstants.AD_SHOW_INTERVAL_SHORT);
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Matches the activityStart call in onCreate; cancelling the counter stops loads after
			// the activity is destroyed.
			EasyTracker.getInstance().activityStop(this);
			if (adCounter != null) {
				adCounter.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void trackEvent(String category, String action, String label) {
		try {
			EasyTracker.getTracker().sendEvent(category, action, label, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected PreferredData preferredData = null;
	private boolean skipFirstAd = true;
	
	
	/********************
	 * 		FullScrren Ad related methods		*
	 * 		--------------------------------------		*
	 *******************/
	
	/**
	 * loads an interstitial ad, onReceiveAd shows it once it is ready
	 */
	protected void loadAd() {
		Logger.log("loading Ad");
		if (interstitialAd != null) {
			AdRequest adRequest = new AdRequest();
			interstitialAd.loadAd(adRequest);
		}
	}
	
	/**
	 * show the ads, the ad must be initialized
	 */
	protected void showAd() {
		if (interstitialAd != null && interstitialAd.isReady()) {
			Logger.log("showing Ad");
			interstitialAd.show();
			// Once an ad has been shown, the saved preference is turned off, so later onCreate
			// calls start no counter; a counter that is already running keeps loading.
			if (preferredData != null) {
				preferredData.saveShowFullScreenAd(false);
			}
		}
	}

	@Override
	public void onDismissScreen(Ad ad) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}

	@Override
	public void onReceiveAd(Ad ad) {
		if (ad == interstitialAd) {
			if (preferredData != null) {
				showAd();
			}
		}
	}
	
	/**
	 * counter that loads an ad on every tick except the first one
	 *
	 */
	private class AdCounter extends CountDownTimer {
		public AdCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long timeDiff) {
			// The first tick is skipped, so the first ad loads one interval after start instead of
			// on the first tick.
			if (skipFirstAd) {
				skipFirstAd = false;
			} else {
				loadAd();
			}
		}
	}
}
