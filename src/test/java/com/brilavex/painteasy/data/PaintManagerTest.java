/*
 * Checks that PaintManager's queries, run against a GalleryServer started for each test, return
 * cached lists. Repeated queries ignore new paintings until softResetModel, which refreshes the
 * customer and recent lists but not the winners, or until resetModel, which refreshes all of them.
 */
package com.brilavex.painteasy.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.priledor.paintshop.BasicActivity;
import com.priledor.paintshop.GalleryServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaintManagerTest {

	private GalleryServer server;
	private PaintManager paintManager;
	private String painter, other;

	@Before
	public void setUp() throws Exception {
		server = GalleryServer.start();
		paintManager = PaintManager.getInstance();
		// PaintManager is a shared instance, so its lists are cleared before each test.
		paintManager.resetModel();
		painter = server.addUser("painter@mail.example", "secret", "Painter");
		other = server.addUser("other@mail.example", "secret", "Other");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static List<String> ids(List<PaintData> paintings) {
		List<String> ids = new ArrayList<String>();
		for (PaintData paintData : paintings) {
			ids.add(paintData.getPaintId());
		}
		return ids;
	}

	private String paint(String customerId) {
		return server.addPainting(customerId, new byte[] {1, 2, 3});
	}

	@Test
	public void queriesGiveTheStoredListsAndKeepThemUntilReset() {
		String first = paint(painter), second = paint(other);
		String url = BasicActivity.BASE_URL;

		assertEquals(List.of(first), ids(paintManager.queryCustomerPainting(url, painter)));
		// Recent paintings come newest first and include every customer's paintings.
		assertEquals(List.of(second, first), ids(paintManager.queryRecentPainting(url, painter)));
		assertEquals(2, paintManager.queryWinnersPainting(url, painter).size());

		// A painting added after the first queries is not seen by the repeat queries.
		String third = paint(painter);
		assertEquals(1, paintManager.queryCustomerPainting(url, painter).size());
		assertEquals(2, paintManager.queryRecentPainting(url, painter).size());

		paintManager.softResetModel();
		assertEquals(List.of(first, third), ids(paintManager.queryCustomerPainting(url, painter)));
		assertEquals(List.of(third, second, first), ids(paintManager.queryRecentPainting(url, painter)));
		// Winners still hold the two paintings fetched before softResetModel.
		assertEquals(2, paintManager.queryWinnersPainting(url, painter).size());

		paintManager.resetModel();
		assertEquals(3, paintManager.queryWinnersPainting(url, painter).size());
	}

	@Test
	public void topViewedIsFetchedAgainWhenItsFilterChanges() {
		paint(painter);
		String url = BasicActivity.BASE_URL;
		// The same filter returns the cached list; only a different filter fetches again and sees
		// the second painting.
		assertEquals(1, paintManager.queryTopViewedPainting(url, painter, "FilterRecent").size());
		paint(other);
		assertEquals(1, paintManager.queryTopViewedPainting(url, painter, "FilterRecent").size());
		assertEquals(2, paintManager.queryTopViewedPainting(url, painter, "FilterAllTime").size());
	}

	@Test
	public void unknownCustomerGivesNoList() {
		// A customer the server does not know gives null, not an empty list.
		assertNull(paintManager.queryCustomerPainting(BasicActivity.BASE_URL, "999999"));
	}
}
