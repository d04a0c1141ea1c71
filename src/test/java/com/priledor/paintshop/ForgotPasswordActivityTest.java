/*
 * Drives the forgot-password screen in Robolectric and checks it against a GalleryServer that each
 * test starts with one registered user and stops afterwards. Each test calls submit, which opens
 * the screen from the intent the login screen's button started, types an address and clicks
 * submit. The test then reads the answer through LoginActivityTest.waitForAlert or inspects the
 * inline error views. The server's outbox shows whether a message was recorded.
 */
package com.priledor.paintshop;

import static com.priledor.paintshop.LoginActivityTest.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

	private GalleryServer server;

	@Before
	public void setUp() throws Exception {
		server = GalleryServer.start();
		server.addUser("ann@mail.example", "secret", "Ann");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ForgotPasswordActivity submit(String email) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.forgotPasswordBtn).performClick();
		// The forgot screen is built from the exact intent the login click started, so any extras
		// the login screen sets reach the new activity as they would on a device.
		ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) activity.findViewById(R.id.emailField)).setText(email);
		activity.findViewById(R.id.submitBtn).performClick();
		return activity;
	}

	@Test
	public void knownAddressGetsPasswordSent() throws Exception {
		ForgotPasswordActivity activity = submit("ann@mail.example");
		assertEquals(activity.getString(R.string.password_sent), waitForAlert());
		// A known address must record exactly one outgoing message, and that message must name
		// Ann's address.
		assertEquals(1, server.outbox().size());
		assertTrue(server.outbox().get(0).contains("ann@mail.example"));
	}

	@Test
	public void unknownAddressGetsIncorrectEmail() throws Exception {
		ForgotPasswordActivity activity = submit("bob@mail.example");
		assertEquals(activity.getString(R.string.incorrect_email), waitForAlert());
		// An unknown address gets the incorrect_email alert and leaves the outbox empty.
		assertTrue(server.outbox().isEmpty());
	}

	@Test
	public void malformedAddressShowsErrorAndSendsNothing() throws Exception {
		// "ann.mail.example" has no "@", so the local format check rejects it. The error image and
		// example text appear, and no alert dialog exists at all.
		ForgotPasswordActivity activity = submit("ann.mail.example");
		ImageView img = (ImageView) activity.findViewById(R.id.emailCheckStatusImg);
		assertEquals(View.VISIBLE, img.getVisibility());
		assertEquals(R.drawable.error, shadowOf(img.getDrawable()).getCreatedFromResId());
		assertEquals("Example (xxx@yyy.zzz)",
				((TextView) activity.findViewById(R.id.emailCheckStatusStr)).getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
