/*
 * Tests NewUserSignupActivity in its two modes. Opened from the login screen's new-user button, it
 * registers an account. Opened from the settings edit-profile row, it loads the stored customer
 * and saves changes. type, fill, image and emailStatus are thin helpers over view ids. The email
 * availability result and server answers are awaited with LoginActivityTest's waitFor and
 * waitForAlert. Each test gets its own GalleryServer, and PreferredData reads the customer id the
 * app saved.
 */
package com.priledor.paintshop;

import static com.priledor.paintshop.LoginActivityTest.waitFor;
import static com.priledor.paintshop.LoginActivityTest.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priledor.paintshop.util.PreferredData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewUserSignupActivityTest {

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

	private NewUserSignupActivity newUserScreen() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.newUserBtn).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// The sign-up screen is built from the intent the login click started, so it opens in the
		// mode that button asks for.
		return Robolectric.buildActivity(NewUserSignupActivity.class, intent).setup().get();
	}

	/**
	 * Focus moves to the field before its text is set, so any handling tied to focus changes runs
	 * in the same order a user moving between fields would cause.
	 */
	private static void type(NewUserSignupActivity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.requestFocus();
		field.setText(text);
	}

	/**
	 * Types the same password into both password fields so they match. A test that needs a
	 * mismatch overwrites password2Field afterwards.
	 */
	private static void fill(NewUserSignupActivity activity, String email, String password, String name) {
		type(activity, R.id.emailField, email);
		type(activity, R.id.password1Field, password);
		type(activity, R.id.password2Field, password);
		type(activity, R.id.displayNameField, name);
	}

	/**
	 * Returns the resource id the field's status image was created from, so tests compare it with
	 * R.drawable.correct or R.drawable.error.
	 */
	private static int image(NewUserSignupActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String emailStatus(NewUserSignupActivity activity) {
		return ((TextView) activity.findViewById(R.id.emailCheckStatusStr)).getText().toString();
	}

	@Test
	public void signUpStoresUserAndOkOpensLogin() throws Exception {
		NewUserSignupActivity activity = newUserScreen();
		fill(activity, "ann@mail.example", "secret", "Ann");
		// The email status shows the "available" string only after the server answers, so the test
		// polls for it before submitting.
		waitFor(() -> activity.getString(R.string.available).equals(emailStatus(activity)));
		assertEquals(R.drawable.correct, image(activity, R.id.emailCheckStatusImg));

		activity.findViewById(R.id.submitBtn).performClick();
		// Success is recognised by the dialog title, so the wait keys on the title rather than the
		// message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& activity.getString(R.string.signup_success).equals(
						String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// Pressing OK and then idling the looper lets the click handler finish and start the login
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Sign-up saved the new customer id in prefs, and the server's record for that id must
		// carry the email.
		assertTrue(LoginActivityTest.userInfo(server, prefs.getCustomerId()).contains("<Email>ann@mail.example<"));
	}

	@Test
	public void fieldChecksShowCorrectAndErrorImages() {
		NewUserSignupActivity activity = newUserScreen();
		fill(activity, "ann.mail.example", "secret", "Ann");
		// A malformed email blocks submission: it shows the email error and no alert.
		activity.findViewById(R.id.submitBtn).performClick();
		assertEquals(R.drawable.error, image(activity, R.id.emailCheckStatusImg));
		assertEquals("Example (xxx@yyy.zzz)", emailStatus(activity));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Second pass with a mismatched confirmation and an empty name. The first password stays
		// correct while the confirmation and name show errors.
		type(activity, R.id.password2Field, "other");
		type(activity, R.id.displayNameField, "");
		activity.findViewById(R.id.submitBtn).performClick();
		assertEquals(R.drawable.correct, image(activity, R.id.password1CheckImg));
		assertEquals(R.drawable.error, image(activity, R.id.password2CheckImg));
		assertEquals(R.drawable.error, image(activity, R.id.displayNameCheckImg));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void takenEmailIsReportedAndSubmitGivesTryLater() throws Exception {
		server.addUser("ann@mail.example", "secret", "Ann");
		NewUserSignupActivity activity = newUserScreen();
		fill(activity, "ann@mail.example", "secret", "Ann");
		// A registered address turns the email status to already_exist with the error image.
		waitFor(() -> activity.getString(R.string.already_exist).equals(emailStatus(activity)));
		assertEquals(R.drawable.error, image(activity, R.id.emailCheckStatusImg));

		activity.findViewById(R.id.submitBtn).performClick();
		// Submitting a taken address anyway gets try_later, and no customer id is saved.
		assertEquals(activity.getString(R.string.try_later), waitForAlert());
		assertNull(prefs.getCustomerId());
	}

	/**
	 * Registers Ann with password "old", saves her id as the current customer and opens edit
	 * profile from settings. It then waits until the email label is filled in and checks that the
	 * name field is pre-filled.
	 */
	private NewUserSignupActivity editProfileScreen() throws Exception {
		prefs.saveCustomerId(server.addUser("ann@mail.example", "old", "Ann"));
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		settings.findViewById(R.id.editProfileLayout).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		NewUserSignupActivity activity = Robolectric.buildActivity(NewUserSignupActivity.class, intent).setup().get();
		TextView email = (TextView) activity.findViewById(R.id.emailLabel);
		waitFor(() -> "ann@mail.example".equals(email.getText().toString()));
		assertEquals("Ann", ((EditText) activity.findViewById(R.id.displayNameField)).getText().toString());
		return activity;
	}

	/**
	 * Enters the current password, "new" twice as the new password, and "Annie" as the name, then
	 * submits.
	 */
	private static void save(NewUserSignupActivity activity, String currentPassword) {
		type(activity, R.id.oldPasswordField, currentPassword);
		type(activity, R.id.password1Field, "new");
		type(activity, R.id.password2Field, "new");
		type(activity, R.id.displayNameField, "Annie");
		activity.findViewById(R.id.submitBtn).performClick();
	}

	@Test
	public void editProfileFromSettingsSavesWithCurrentPassword() throws Exception {
		NewUserSignupActivity activity = editProfileScreen();
		save(activity, "old");
		waitFor(activity::isFinishing);
		// On a successful save the screen finishes and the server record shows the new name.
		assertTrue(LoginActivityTest.userInfo(server, prefs.getCustomerId()).contains("<DisplayName>Annie<"));
	}

	@Test
	public void editProfileWithWrongCurrentPasswordGivesTryLater() throws Exception {
		NewUserSignupActivity activity = editProfileScreen();
		save(activity, "wrong");
		assertEquals(activity.getString(R.string.try_later), waitForAlert());
		// A wrong current password gets try_later and leaves the stored name "Ann" unchanged.
		assertTrue(LoginActivityTest.userInfo(server, prefs.getCustomerId()).contains("<DisplayName>Ann<"));
	}
}
