/*
 * Checks the album screen's tabs, header buttons, page status texts and top-viewed filter against
 * a GalleryServer started for each test, both for a guest and for a logged-in customer. The album
 * helper stores a customer id in shared preferences before building each screen and keeps its
 * controller, so tearDown can destroy every album built. page finds a view inside the fragment at
 * a pager position. status and waitFor poll, idling the main looper, until asynchronous loading
 * shows its result.
 */
package com.priledor.paintshop.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavex.painteasy.data.PaintManager;
import com.priledor.paintshop.GalleryServer;
import com.priledor.paintshop.LoginActivity;
import com.priledor.paintshop.R;
import com.priledor.paintshop.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	private GalleryServer server;
	/**
	 * Every album built in a test, kept so tearDown can destroy each one.
	 */
	private final List<ActivityController<SwipeyTabsSampleActivity>> albums = new ArrayList<ActivityController<SwipeyTabsSampleActivity>>();

	@Before
	public void setUp() throws Exception {
		server = GalleryServer.start();
		// The PaintManager singleton keeps state across tests, so it is reset before each one.
		PaintManager.getInstance().resetModel();
	}

	@After
	public void tearDown() {
		server.stop();
		// Destroying the album's grids drops the progress dialog that they share through a static field.
		for (ActivityController<SwipeyTabsSampleActivity> album : albums)
			album.pause().stop().destroy();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls as in UploadTest: up to 20 seconds, idling the main looper and sleeping 20 ms
		// between checks.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
	}

	private SwipeyTabsSampleActivity album(String customerId) {
		// Passing null to putString removes the key, so a null id opens the album as a guest.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("CustomerId", customerId).putString("DisplayName", "Ann").commit();
		albums.add(Robolectric.buildActivity(SwipeyTabsSampleActivity.class).setup());
		return albums.get(albums.size() - 1).get();
	}

	private static String tabs(SwipeyTabsSampleActivity album) {
		ViewGroup tabs = (ViewGroup) album.findViewById(R.id.swipeytabs);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < tabs.getChildCount(); i++)
			names.append(((TextView) tabs.getChildAt(i)).getText()).append(tabs.getChildAt(i).isSelected() ? "*" : "").append('|');
		return names.toString();
	}

	private static View page(SwipeyTabsSampleActivity album, int position, int id) {
		// Pager pages are tagged android:switcher:<pager id>:<position>; if that page was never
		// created, getView() is called on null and throws.
		return album.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position)
				.getView().findViewById(id);
	}

	/** Waits for that page's status text to show and gives it. */
	private static String status(SwipeyTabsSampleActivity album, int position) throws Exception {
		waitFor(() -> page(album, position, R.id.statusText).getVisibility() == View.VISIBLE);
		return ((TextView) page(album, position, R.id.statusText)).getText().toString();
	}

	private static int colour(View button) {
		// Reads the top-left pixel of the background bitmap; a background that is not a
		// BitmapDrawable makes the cast fail.
		return ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void guestSeesThreeTabsAndTheLoginButtonAndATappedTabMovesThePager() throws Exception {
		// Stopping the server first makes the guest's first page report no connection.
		server.stop();
		SwipeyTabsSampleActivity album = album(null);
		// A guest gets three tabs, with Recent selected.
		assertEquals("Recent*|Winners|Top viewed|", tabs(album));
		assertEquals(View.VISIBLE, album.findViewById(R.id.loginBtn).getVisibility());
		assertEquals(View.GONE, album.findViewById(R.id.welcomeText).getVisibility());
		assertEquals(album.getString(R.string.no_connection), status(album, 0));

		((ViewGroup) album.findViewById(R.id.swipeytabs)).getChildAt(2).performClick();
		// The tab click takes effect through the main looper, after which the pager is on page 2
		// and the third tab is selected.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ViewPager) album.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals("Recent|Winners|Top viewed*|", tabs(album));

		album.findViewById(R.id.loginBtn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
		album.findViewById(R.id.oldVersionBtn).performClick();
		Intent picasa = shadowOf(album).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, picasa.getAction());
		assertEquals(Util.getPicasaUrl(), picasa.getDataString());
	}

	@Test
	public void customerIsWelcomedByNameAndMyPaintingsComesFirst() throws Exception {
		SwipeyTabsSampleActivity album = album(server.addUser("ann@example.com", "secret", "Ann"));
		// With a customer id, My paintings is added before the other tabs and is selected.
		assertEquals("My paintings*|Recent|Winners|Top viewed|", tabs(album));
		assertEquals(View.GONE, album.findViewById(R.id.loginBtn).getVisibility());
		assertEquals(album.getString(R.string.welcome) + ", Ann",
				((TextView) album.findViewById(R.id.welcomeText)).getText().toString());
		// The new customer has no paintings, so the first page says so and hides the filter.
		assertEquals(album.getString(R.string.no_painting), status(album, 0));
		assertEquals(View.GONE, page(album, 0, R.id.filterLayout).getVisibility());
	}

	@Test
	public void topViewedFilterMarksTheChosenPeriodForACustomerOnly() throws Exception {
		String id = server.addUser("ann@example.com", "secret", "Ann");
		server.addPainting(id, new byte[0]);
		// Opaque ARGB pixel colours of the period buttons: blue marks the chosen period and orange
		// the other.
		int orange = 0xFFFF8800, blue = 0xFF3366CC;

		for (String customerId : new String[] {null, id}) {
			PaintManager.getInstance().resetModel();
			SwipeyTabsSampleActivity album = album(customerId);
			// Top viewed is the third tab for a guest and the fourth for a customer, because My
			// paintings comes first.
			int top = customerId == null ? 2 : 3;
			((ViewPager) album.findViewById(R.id.viewpager)).setCurrentItem(top);
			// Waits until the button has its bitmap background and the loading dialog has closed,
			// so the colours read next are settled.
			waitFor(() -> page(album, top, R.id.recentBtn).getBackground() instanceof BitmapDrawable
					&& !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(View.VISIBLE, page(album, top, R.id.filterLayout).getVisibility());
			assertEquals(blue, colour(page(album, top, R.id.recentBtn)));
			assertEquals(orange, colour(page(album, top, R.id.allTimeBtn)));

			page(album, top, R.id.allTimeBtn).performClick();
			// Only a customer's click opens a loading dialog; for a guest no dialog shows and the
			// loop moves on.
			assertEquals(customerId != null, ShadowDialog.getLatestDialog().isShowing());
			if (customerId == null)
				continue;
			// After reloading, the chosen period turns blue and the other orange, and choosing
			// Recent again flips them back.
			waitFor(() -> colour(page(album, top, R.id.allTimeBtn)) == blue);
			assertEquals(orange, colour(page(album, top, R.id.recentBtn)));
			page(album, top, R.id.recentBtn).performClick();
			waitFor(() -> colour(page(album, top, R.id.recentBtn)) == blue);
		}
	}
}
