/*
 * Sends feedback through SettingsActivity and FeedbackActivity, with CustomerId 5 in the
 * preferences, against a GalleryServer started for each test. It checks what reaches the server,
 * that an empty message is stopped on the screen, and that an unreachable server leaves the screen
 * open with a try-later alert.
 */
package com.priledor.paintshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	private GalleryServer server;

	@Before
	public void setUp() throws Exception {
		server = GalleryServer.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("CustomerId", "5").commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Sending runs off the main thread, so this polls for up to 20 seconds, idling the main looper
	 * on each turn so that posted results run.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
	}

	/** Opens feedback from the settings screen and types the message. */
	private Activity feedback(String email, String message) {
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.feedbackLayout).performClick();
		// The feedback screen is built from the intent the settings screen started, so it gets the
		// same extras.
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		((EditText) feedback.findViewById(R.id.emailField)).setText(email);
		((EditText) feedback.findViewById(R.id.messageField)).setText(message);
		return feedback;
	}

	@Test
	public void feedbackFromSettingsReachesTheServer() throws Exception {
		Activity feedback = feedback("ann@example.com", "Love the brushes");
		feedback.findViewById(R.id.sendBtn).performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals(feedback.getString(R.string.message_confirmation), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.feedback().size());
		// The server records each request's fields in order: the action, the customer id from the
		// preferences, the email and the message.
		assertArrayEquals(new String[] {"requestFeedback", "5", "ann@example.com", "Love the brushes"}, server.feedback().get(0));
	}

	@Test
	public void emptyMessageIsRefusedBeforeSending() {
		// A message made of a single space counts as empty.
		Activity feedback = feedback("ann@example.com", " ");
		feedback.findViewById(R.id.sendBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(feedback.getString(R.string.required), ((EditText) feedback.findViewById(R.id.messageField)).getError().toString());
		// No dialog at all means no progress dialog was shown, so nothing was sent.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void unreachableServerShowsTryLaterAndKeepsTheScreen() throws Exception {
		// Port 1 on the local host serves here as an address with no server, so the request fails.
		BasicActivity.BASE_URL = "http://127.0.0.1:1";
		Activity feedback = feedback("", "Hello");
		feedback.findViewById(R.id.sendBtn).performClick();
		// ProgressDialog extends AlertDialog, so the wait skips it and ends only when a different
		// alert, the error, is the latest one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(feedback.getString(R.string.try_later), shadowOf(alert).getMessage().toString());
		assertFalse(feedback.isFinishing());
	}
}
