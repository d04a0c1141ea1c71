/*
 * Drives PaintShopActivity and MoreAppsActivity under Robolectric to check the ad banner and the
 * rewards for related apps. An app counts as installed when its package name appears among the
 * ActivityManager's running processes, and a reward hides the banner for two days. The state lives
 * in the default shared preferences: CheckAppInstall turns the check on, ShowAdAfter holds the
 * time until which ads stay hidden, and a flag for each app records that it was already rewarded.
 */
package com.priledor.paintshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdAndRewardTest {

	/**
	 * Two days in milliseconds, 172,800,000.
	 */
	private static final long TWO_DAYS = 2L * 24 * 60 * 60 * 1000;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// These values are written before any activity is built, so every screen starts with a
		// customer id and these Show flags off.
		prefs.edit().putString("CustomerId", "5").putBoolean("ShowStartupAlert", false)
				.putBoolean("ShowScreenOrientation", false).putBoolean("ShowAdFullScreen", false).commit();
	}

	/**
	 * Replaces the shadow ActivityManager's process list with one process per string resource,
	 * each named by that resource's package name.
	 */
	private void running(int... packageNameIds) {
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (int packageNameId : packageNameIds) {
			RunningAppProcessInfo info = new RunningAppProcessInfo();
			info.processName = RuntimeEnvironment.getApplication().getString(packageNameId);
			processes.add(info);
		}
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(processes);
	}

	private Activity startPainting() {
		Activity paint = Robolectric.buildActivity(PaintShopActivity.class).setup().get();
		// Runs the tasks the activity posted while starting, so the install check has finished
		// before the asserts run.
		shadowOf(Looper.getMainLooper()).idle();
		return paint;
	}

	@Test
	public void installedAppFromMoreAppsGivesTwoDaysWithoutAds() {
		ActivityController<PaintShopActivity> controller = Robolectric.buildActivity(PaintShopActivity.class).setup();
		Activity paint = controller.get();
		assertEquals(View.VISIBLE, paint.findViewById(R.id.adLayout).getVisibility());

		Activity moreApps = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
		View row = moreApps.findViewById(R.id.brilavex_my_internet);
		assertEquals(moreApps.getString(R.string.my_internet), ((TextView) row.findViewById(R.id.helperText)).getText().toString());
		// Tapping the row opens the app's store page and finishes the More Apps screen.
		row.performClick();
		Intent store = shadowOf(moreApps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("id=" + moreApps.getString(R.string.my_internet_package)));
		assertTrue(moreApps.isFinishing());

		running(R.string.my_internet_package);
		// Returning to the painting screen while the app is running runs the check again; the
		// check finds the app, shows the confirmation and hides the banner.
		controller.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(paint.getString(R.string.installation_confirmation), shadowOf(alert).getMessage().toString());
		assertEquals(View.GONE, paint.findViewById(R.id.adLayout).getVisibility());
		// ShowAdAfter must be about two days ahead; the minute of slack covers the time the test
		// itself took.
		assertTrue(prefs.getLong("ShowAdAfter", 0) > System.currentTimeMillis() + TWO_DAYS - 60000);
		assertFalse(prefs.getBoolean("CheckAppInstall", true));
	}

	@Test
	public void rewardOnlyWhileCheckIsOnAndOncePerApp() {
		// Both apps are running, but CheckAppInstall was never set, so no reward is given.
		running(R.string.my_internet_package, R.string.word_game_package);
		startPainting();
		assertFalse(prefs.contains("ShowAdAfter"));
		assertFalse(prefs.getBoolean("MyInternetRewarded", false));

		// With the check on and My Internet already rewarded, only the word game is rewarded this
		// time.
		prefs.edit().putBoolean("CheckAppInstall", true).putBoolean("MyInternetRewarded", true).commit();
		Activity paint = startPainting();
		assertTrue(prefs.getBoolean("WordGameRewarded", false));
		assertEquals(View.GONE, paint.findViewById(R.id.adLayout).getVisibility());

		// Both apps are already rewarded and the hide time is reset to 0, so no reward is left to
		// give and the banner shows.
		prefs.edit().putBoolean("CheckAppInstall", true).putLong("ShowAdAfter", 0).commit();
		paint = startPainting();
		assertEquals(View.VISIBLE, paint.findViewById(R.id.adLayout).getVisibility());
	}
}
