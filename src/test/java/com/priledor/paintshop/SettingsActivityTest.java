/*
 * Exercises the settings screen and the orientation and ad screens it opens as they pass results
 * back to the painting screen, under Robolectric. Each test starts from the shared preferences
 * written in setUp. The open helper checks which class and request code a parent started, then
 * builds that screen. handBack feeds a finished child's result to its parent and then drains the
 * main looper. Both helpers are static, so other tests in the package can chain screens the same
 * way.
 */
package com.priledor.paintshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.priledor.paintshop.util.Util;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * The test application's default shared preferences, read by the activities and checked after
	 * each flow.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// A customer id marks the user as logged in, and turning off both startup prompts keeps
		// the painting screen from opening anything at launch. commit() writes synchronously, so
		// the values are in place before any activity reads them.
		prefs.edit().putString("CustomerId", "5").putBoolean("ShowStartupAlert", false)
				.putBoolean("ShowScreenOrientation", false).commit();
	}

	private PaintShopActivity startPainting() {
		PaintShopActivity paint = Robolectric.buildActivity(PaintShopActivity.class).setup().get();
		// Idling lets work that the painting screen posted during setup finish before the test
		// looks at its views.
		shadowOf(Looper.getMainLooper()).idle();
		return paint;
	}

	/** Checks the screen that parent started for a result and opens it. */
	static Activity open(Activity parent, Class<? extends Activity> screen, int requestCode) {
		IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		// A wrong target class or request code fails here, before the child is built from the same
		// intent.
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	/** Hands child's result to parent as onActivityResult would get it. */
	static void handBack(Activity parent, Activity child) {
		// The child must already have called finish(); a screen that never finishes fails here.
		assertTrue(child.isFinishing());
		// Passing child.getIntent() as the requesting intent lets the shadow match it to the
		// parent's pending request.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity openSettings(PaintShopActivity paint) {
		paint.findViewById(R.id.tbSettings).performClick();
		return open(paint, SettingsActivity.class, Util.INTENT_SETTINGS);
	}

	@Test
	public void settingsEntriesOpenTheirScreens() {
		Activity settings = openSettings(startPainting());
		settings.findViewById(R.id.saveDirectoryLayout).performClick();
		assertEquals(BrowserFileActivity.class.getName(),
				shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
		settings.findViewById(R.id.moreAppsLayout).performClick();
		assertEquals(MoreAppsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.feedbackLayout).performClick();
		Intent feedback = shadowOf(settings).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		// This extra tells the feedback screen which kind of request to show.
		assertEquals("requestFeedback", feedback.getStringExtra("requestType"));

		// Logging out starts the login screen, finishes settings and removes the stored customer
		// id.
		settings.findViewById(R.id.logoutLayout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertNull(prefs.getString("CustomerId", null));
	}

	@Test
	public void orientationChosenInSettingsReloadsPaintingInLandscape() {
		PaintShopActivity paint = startPainting();
		// The portrait layout has a HorizontalScrollView toolbar and the landscape layout a
		// vertical ScrollView, which is how these tests tell the two layouts apart.
		assertTrue(paint.findViewById(R.id.toolbar) instanceof HorizontalScrollView);
		Activity settings = openSettings(paint);
		settings.findViewById(R.id.screenOrientationLayout).performClick();
		Activity orientation = open(settings, ScreenOrientationActivity.class, Util.INTENT_NEW_SCREEN);
		orientation.findViewById(R.id.landscapeBtn).performClick();
		// The landscape button finishes with result code 13, and the two handBack calls then carry
		// that result up through settings to the painting screen.
		assertEquals(13, shadowOf(orientation).getResultCode());
		handBack(settings, orientation);
		handBack(paint, settings);

		// Receiving the result shows a question dialog. After its negative button is clicked, the
		// toolbar is vertical, the ad area is gone and landscape is saved.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, paint.getRequestedOrientation());
		assertTrue(paint.findViewById(R.id.toolbar) instanceof ScrollView);
		assertEquals(View.GONE, paint.findViewById(R.id.adLayout).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, prefs.getInt("ScreenOrientation", -1));
	}

	@Test
	public void orientationQuestionAtStartUntilDontShowAndFromMenu() {
		// With the prompt on and landscape stored, the painting screen starts in landscape and
		// opens the orientation screen by itself.
		prefs.edit().putBoolean("ShowScreenOrientation", true).putInt("ScreenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE).commit();
		PaintShopActivity paint = startPainting();
		assertTrue(paint.findViewById(R.id.toolbar) instanceof ScrollView);
		Activity orientation = open(paint, ScreenOrientationActivity.class, Util.INTENT_NEW_SCREEN);
		// Ticking don't-show and closing without choosing returns no orientation, so no question
		// follows, which the unchanged latest dialog confirms.
		orientation.findViewById(R.id.dontShowChkBox).performClick();
		orientation.findViewById(R.id.closeBtn).performClick();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		handBack(paint, orientation);
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(prefs.getBoolean("ShowScreenOrientation", true));
		// A second painting screen started now must not open the orientation screen, because the
		// prompt flag is stored as false.
		assertNull(shadowOf(startPainting()).getNextStartedActivityForResult());

		// The menu entry still opens the orientation screen with the same request code after the
		// startup prompt has been turned off.
		shadowOf(paint).clickMenuItem(R.id.changeScreenMenu);
		orientation = open(paint, ScreenOrientationActivity.class, Util.INTENT_NEW_SCREEN);
		orientation.findViewById(R.id.portaitBtn).performClick();
		handBack(paint, orientation);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(paint.findViewById(R.id.toolbar) instanceof HorizontalScrollView);
	}

	/** Checks the stored ad setting, then chooses and saves another, or with no choice leaves with Back. */
	private void chooseAd(PaintShopActivity paint, int stored, int choice) {
		// stored is the id of the radio button expected to be checked on entry; a choice of 0
		// means leave without a new choice.
		Activity settings = openSettings(paint);
		settings.findViewById(R.id.adSettingLayout).performClick();
		Activity adSetting = open(settings, AdSettingActivity.class, Util.INTENT_AD_CHOICE);
		// Checking the stored button on entry is how each call confirms that the previous call's
		// choice was saved.
		assertTrue(((RadioButton) adSetting.findViewById(stored)).isChecked());
		if (choice == 0) {
			// Back leaves without saving, so the stored setting must stay as it was.
			adSetting.onBackPressed();
		} else {
			adSetting.findViewById(choice).performClick();
			adSetting.findViewById(R.id.save_button).performClick();
		}
		handBack(settings, adSetting);
		handBack(paint, settings);
	}

	/** The full-screen ads that the stand-in shows while that many minutes pass. */
	private int adsShownIn(int minutes) {
		// Counts log lines under the InterstitialAd tag before and after advancing the main
		// looper's clock by the given minutes.
		int before = ShadowLog.getLogsForTag("InterstitialAd").size();
		// idleFor advances the looper clock and runs each delayed task that falls due, so timed ad
		// tasks fire without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
		return ShadowLog.getLogsForTag("InterstitialAd").size() - before;
	}

	@Test
	public void adChoiceShowsBannerOrFullScreenAdsEveryThreeMinutes() {
		PaintShopActivity paint = startPainting();
		// Full-screen ads are the default: the banner area is hidden and one ad appears within the
		// first minute.
		assertEquals(View.GONE, paint.findViewById(R.id.adLayout).getVisibility());
		assertEquals(1, adsShownIn(1));
		chooseAd(paint, R.id.adChoiceFullScreen, R.id.adChoiceBanner);
		assertEquals(View.VISIBLE, paint.findViewById(R.id.adLayout).getVisibility());
		// With the banner chosen, ten minutes pass without a full-screen ad.
		assertEquals(0, adsShownIn(10));

		chooseAd(paint, R.id.adChoiceBanner, R.id.adChoiceFullScreen);
		assertEquals(View.GONE, paint.findViewById(R.id.adLayout).getVisibility());
		chooseAd(paint, R.id.adChoiceFullScreen, 0);
		// Leaving with Back keeps full-screen ads, and one ad appears in the next three minutes.
		assertEquals(1, adsShownIn(3));
	}
}
