/*
 * Runs the painting screen's save and upload flows end to end against a GalleryServer started for
 * each test, then follows the upload into the album, detail and info screens. setUp registers a
 * customer and stores its id, a temporary working directory and disabled startup prompts in shared
 * preferences. It also resets the PaintManager singleton so no painting carries over from an
 * earlier test. paintingWithStroke draws a stroke and can save it, and upload answers the upload
 * question. waitFor polls and idles the main looper, because save and upload results arrive
 * asynchronously.
 */
package com.priledor.paintshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavex.painteasy.data.PaintManager;
import com.priledor.paintshop.album.ImageDetailActivity;
import com.priledor.paintshop.album.PaintingInfoActivity;
import com.priledor.paintshop.album.SwipeyTabsSampleActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	/**
	 * Each test gets a fresh folder as its working directory, so files saved in one test are not
	 * seen by another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private GalleryServer server;
	private String customerId;

	@Before
	public void setUp() throws Exception {
		// Started before each test and stopped in tearDown; the id it returns is stored as
		// CustomerId, so the app runs as that logged-in customer.
		server = GalleryServer.start();
		customerId = server.addUser("ann@example.com", "secret", "Ann");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("ShowStartupAlert", false).putBoolean("ShowScreenOrientation", false)
				.putString("CustomerId", customerId).putString("DisplayName", "Ann")
				.putString("WorkingDirectory", tmp.newFolder().getPath()).commit();
		PaintManager.getInstance().resetModel();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls for up to 20 seconds of wall time, running pending main-thread work and then
		// sleeping 20 ms on each pass. A condition that never holds fails with "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
	}

	/** A painting with a red stroke, saved as pic.png through the toolbar. */
	private static PaintShopActivity paintingWithStroke(boolean save) throws Exception {
		PaintShopActivity a = Robolectric.setupActivity(PaintShopActivity.class);
		// The drawing view is the first child of mainLayout, and touches go to it directly.
		View canvas = ((ViewGroup) a.findViewById(R.id.mainLayout)).getChildAt(0);
		// A press at (30, 60), a move to (150, 60) and a release there draw one horizontal stroke.
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 60, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 60, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 60, 0));
		if (save) {
			// Resetting first means the wait below ends only on a toast raised by this save.
			ShadowToast.reset();
			a.findViewById(R.id.tbSave).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText("pic");
			// Confirming starts the save, whose completion shows only as a toast, so the test
			// waits for one.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		}
		// Cleared again so callers start with no toast, which upload relies on to spot its own
		// result.
		ShadowToast.reset();
		return a;
	}

	/** Answers Yes to the upload question and waits for the answer's alert or toast. */
	private static AlertDialog upload(PaintShopActivity a, View button) throws Exception {
		// A null button means the upload is started from the options menu instead of the toolbar.
		if (button != null)
			button.performClick();
		else
			shadowOf(a).clickMenuItem(R.id.menuUpload);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The first dialog must be the upload question, so a flow that skips it fails here.
		assertEquals(a.getString(R.string.upload_question), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends on a toast or on a new dialog that is neither the question nor a
		// ProgressDialog, so it does not stop while the upload is still running.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || (ShadowAlertDialog.getLatestAlertDialog() != ask
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static boolean showsRed(ImageView view) {
		// Any other drawable, or none, counts as not red.
		if (!(view.getDrawable() instanceof BitmapDrawable))
			return false;
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Scans every pixel for exact opaque red; the b != null check covers a BitmapDrawable that
		// has no bitmap.
		for (int x = 0; b != null && x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (b.getPixel(x, y) == Color.RED)
					return true;
		return false;
	}

	/** The cell of that painting in the grid of that album page, once it has loaded. */
	private static ImageView thumbnail(FragmentActivity album, int page, int painting) throws Exception {
		Callable<ImageView> cell = () -> {
			// FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, which is
			// how a page's fragment is found here.
			GridView grid = (GridView) album.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView().findViewById(R.id.gridView);
			// The first getNumColumns() children are skipped, so painting 0 is the first cell
			// after them; for example, with three columns painting 1 is child 4.
			return (ImageView) grid.getChildAt(grid.getNumColumns() + painting);
		};
		// The cell and its drawable are both polled, because either can still be null until the
		// page has loaded.
		waitFor(() -> cell.call() != null && cell.call().getDrawable() != null);
		return cell.call();
	}

	@Test
	public void uploadedPaintingShowsInMyPaintingsAndRecentAndInTheDetailAndInfoScreens() throws Exception {
		PaintShopActivity a = paintingWithStroke(true);
		// The toolbar button starts the upload, and the success dialog offers to open the album.
		AlertDialog done = upload(a, a.findViewById(R.id.tbUpload));
		assertEquals(a.getString(R.string.upload_success), shadowOf(done).getMessage());
		assertEquals(a.getString(R.string.take_me_there), done.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// A newer painting of another customer heads Recent but is not among My paintings.
		server.addPainting(server.addUser("bob@example.com", "secret", "Bob"), new byte[0]);
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Take me there starts the album screen, and its intent is then used to build that screen.
		Intent albumIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(SwipeyTabsSampleActivity.class.getName(), albumIntent.getComponent().getClassName());

		ActivityController<SwipeyTabsSampleActivity> albumScreen = Robolectric.buildActivity(SwipeyTabsSampleActivity.class, albumIntent).setup();
		SwipeyTabsSampleActivity album = albumScreen.get();
		// Page 1 is Recent for a logged-in customer; the newer painting takes position 0, so the
		// upload is painting 1.
		assertTrue(showsRed(thumbnail(album, 1, 1)));
		// Page 0 is My paintings, where the upload comes first.
		ImageView mine = thumbnail(album, 0, 0);
		assertTrue(showsRed(mine));
		GridView grid = (GridView) mine.getParent();
		// The position getNumColumns() matches the cell that thumbnail picked for painting 0, so
		// the adapter position and the view refer to the same painting.
		grid.performItemClick(mine, grid.getNumColumns(), grid.getItemIdAtPosition(grid.getNumColumns()));

		ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class,
				shadowOf(album).getNextStartedActivity()).setup().get();
		ImageView large = (ImageView) detail.findViewById(R.id.imageView);
		// The large image loads asynchronously; once red shows, the progress bar must be hidden
		// and the image wider than the thumbnail.
		waitFor(() -> showsRed(large));
		assertEquals(View.GONE, detail.findViewById(R.id.progressBar).getVisibility());
		assertTrue(((BitmapDrawable) large.getDrawable()).getBitmap().getWidth()
				> ((BitmapDrawable) mine.getDrawable()).getBitmap().getWidth());

		detail.findViewById(R.id.paintInfoButton).performClick();
		Intent infoIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(PaintingInfoActivity.class.getName(), infoIntent.getComponent().getClassName());
		// The info screen takes its painting from a static field set before it starts, so the id
		// is checked there; 501 is the id expected for this upload.
		assertEquals("501", PaintingInfoActivity.paintData.getPaintId());
		PaintingInfoActivity info = Robolectric.buildActivity(PaintingInfoActivity.class, infoIntent).setup().get();
		// A new painting shows a view count of 0 followed by the views label.
		assertEquals("0 " + a.getString(R.string.views), ((TextView) info.findViewById(R.id.totalView)).getText().toString());
		// Destroying the album's grids drops the progress dialog that they share through a static field.
		albumScreen.pause().stop().destroy();
	}

	@Test
	public void blockedCustomerIsOfferedAReportThatOpensFeedback() throws Exception {
		// Blocking before the upload makes the server refuse it for a blocked customer.
		server.blockCustomer(customerId);
		PaintShopActivity a = paintingWithStroke(true);
		AlertDialog blocked = upload(a, null);
		assertEquals(a.getString(R.string.customer_blocked), shadowOf(blocked).getMessage());
		// The blocked dialog's positive button opens feedback with the request type Blocked.
		blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent feedback = shadowOf(a).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		assertEquals("Blocked", feedback.getStringExtra("requestType"));
	}

	@Test
	public void changesAfterTheSaveAskForASaveAndARefusedUploadShowsTheFailureToast() throws Exception {
		PaintShopActivity a = paintingWithStroke(true);
		View canvas = ((ViewGroup) a.findViewById(R.id.mainLayout)).getChildAt(0);
		// A second stroke after the save makes the painting differ from the saved file.
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 120, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 120, 0));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Upload then shows only the save-file toast and opens no dialog, as the unchanged latest
		// dialog shows.
		a.findViewById(R.id.tbUpload).performClick();
		assertEquals(a.getString(R.string.save_file), ShadowToast.getTextOfLatestToast());
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());

		// An id the server never issued makes the upload fail; a new painting is drawn and saved
		// so the unsaved-changes check passes.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("CustomerId", "999").commit();
		a = paintingWithStroke(true);
		upload(a, a.findViewById(R.id.tbUpload));
		// The refusal shows as a toast, which is what ends the wait inside upload.
		assertEquals(a.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
	}
}
