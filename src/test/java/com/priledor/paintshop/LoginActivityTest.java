/*
 * Tests the login screen and both logout paths against a GalleryServer started for each test, with
 * PreferredData reading back what the app saved. logIn fills the form and clicks login. waitFor
 * and waitForAlert then poll while idling the main looper, because the outcome appears only after
 * later work has run. waitFor, waitForAlert and userInfo are package-level statics that the other
 * screen tests reuse. The logout tests seed preferences through loggedIn and check the result with
 * assertLoggedOut.
 */
package com.priledor.paintshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.http.HttpHtmlService;
import com.priledor.paintshop.util.PreferredData;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private GalleryServer server;
	private PreferredData prefs;

	@Before
	public void setUp() throws Exception {
		server = GalleryServer.start();
		prefs = new PreferredData(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls the condition until it is true and fails with "timed out" once about 10 seconds have
	 * passed. Each round idles the main looper so queued callbacks run, then sleeps 20 ms so work
	 * on other threads can progress. The deadline is checked only after a false result, so a
	 * condition that is already true returns at once.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for the newest alert that is not a ProgressDialog, so a progress dialog that is still
	 * open is not mistaken for the answer. It returns that alert's message as text.
	 */
	static String waitForAlert() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The stand-in's stored record of that customer, as requestGetUserInfo answers it. */
	static String userInfo(GalleryServer server, String customerId) {
		// Posts requestType and CustomerId to the signup endpoint and returns the raw page body.
		// Callers search that body for tagged values such as "<CustomerId>id<".
		HashMap<String, String> kvps = new HashMap<String, String>();
		kvps.put("requestType", "requestGetUserInfo");
		kvps.put("CustomerId", customerId);
		return new HttpHtmlService().queryService(server.baseUrl() + "/paintinggallery/signup", kvps).getHtmlPage();
	}

	private LoginActivity logIn(String email, String password, boolean remember) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.emailField)).setText(email);
		((EditText) activity.findViewById(R.id.passwordField)).setText(password);
		// The box is ticked by a click rather than setChecked, so the checkbox's click handling
		// runs as it would for a user's tap.
		if (remember) {
			activity.findViewById(R.id.rememberMeChkBox).performClick();
		}
		activity.findViewById(R.id.loginBtn).performClick();
		return activity;
	}

	@Test
	public void logInWithRememberMeOpensPaintingAndSkipsLoginNextTime() throws Exception {
		// addUser returns the new customer's id. The backslashes in the display name check that
		// the name is saved and read back unchanged.
		String id = server.addUser("ann@mail.example", "secret", "C:\\users\\Ann");
		LoginActivity activity = logIn("ann@mail.example", "secret", true);
		// The screen finishes only once the login answer has been handled, so the test waits for
		// that before checking the started screen and the saved preferences.
		waitFor(activity::isFinishing);
		assertEquals(PaintShopActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(id, prefs.getCustomerId());
		assertEquals("C:\\users\\Ann", prefs.getDisplayName());

		// Remember-me left auto-login stored, so a second, fresh login screen must finish during
		// setup and go straight to the painting screen.
		LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
		assertTrue(next.isFinishing());
		assertEquals(PaintShopActivity.class.getName(),
				shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fieldChecksShowErrorImageAndText() {
		// "ann@" fails the email format and the empty password fails its check. Both show the
		// error image, and neither shows an alert.
		LoginActivity activity = logIn("ann@", "", false);
		ImageView emailImg = (ImageView) activity.findViewById(R.id.emailCheckStatusImg);
		ImageView passwordImg = (ImageView) activity.findViewById(R.id.passwordCheckImg);
		assertEquals(View.VISIBLE, emailImg.getVisibility());
		assertEquals(R.drawable.error, shadowOf(emailImg.getDrawable()).getCreatedFromResId());
		assertEquals("Example (xxx@yyy.zzz)",
				((TextView) activity.findViewById(R.id.emailCheckStatusStr)).getText().toString());
		assertEquals(View.VISIBLE, passwordImg.getVisibility());
		assertEquals(R.drawable.error, shadowOf(passwordImg.getDrawable()).getCreatedFromResId());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void wrongPasswordAndUnknownEmailAreToldApart() throws Exception {
		server.addUser("ann@mail.example", "secret", "Ann");
		LoginActivity activity = logIn("ann@mail.example", "wrong", false);
		assertEquals(activity.getString(R.string.incorrect_password), waitForAlert());

		// Clears the recorded alert so the second waitForAlert cannot return the first attempt's
		// answer.
		ShadowAlertDialog.reset();
		activity = logIn("bob@mail.example", "secret", false);
		assertEquals(activity.getString(R.string.incorrect_email), waitForAlert());
		// A failed login keeps the screen open and saves no customer id.
		assertFalse(activity.isFinishing());
		assertNull(prefs.getCustomerId());
	}

	@Test
	public void guestOpensPaintingWhoseAutoSignupStoresTheGivenId() throws Exception {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		activity.findViewById(R.id.guestBtn).performClick();
		// The guest button starts the painting screen immediately, so its intent is already
		// recorded without waiting.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PaintShopActivity.class.getName(), started.getComponent().getClassName());

		// Building the painting screen from the guest intent leads to a customer id appearing in
		// prefs. userInfo then confirms that the server holds a record with that same id.
		Robolectric.buildActivity(PaintShopActivity.class, started).setup();
		waitFor(() -> prefs.getCustomerId() != null);
		assertTrue(userInfo(server, prefs.getCustomerId()).contains("<CustomerId>" + prefs.getCustomerId() + "<"));
	}

	/**
	 * A complete logout turns off auto-login, clears the id and the name, finishes the current
	 * screen and starts the login screen next.
	 */
	private void assertLoggedOut(Activity activity) {
		assertFalse(prefs.getAutoLogin());
		assertNull(prefs.getCustomerId());
		assertNull(prefs.getDisplayName());
		assertTrue(activity.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Seeds the three preferences a remembered login leaves, so the painting and settings screens
	 * open as a logged-in user.
	 */
	private void loggedIn() {
		prefs.saveAutoLogin(true);
		prefs.saveCustomerId("1001");
		prefs.saveDisplayName("Ann");
	}

	@Test
	public void logOutFromMenuClearsLogin() {
		loggedIn();
		PaintShopActivity activity = Robolectric.setupActivity(PaintShopActivity.class);
		shadowOf(activity).clickMenuItem(R.id.logoutMenu);
		assertLoggedOut(activity);
	}

	@Test
	public void logOutFromSettingsClearsLogin() {
		loggedIn();
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		activity.findViewById(R.id.logoutLayout).performClick();
		assertLoggedOut(activity);
	}
}
