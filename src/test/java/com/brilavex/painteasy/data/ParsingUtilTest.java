/*
 * Checks how parsePaintingResponse turns the server's XML into PaintData: a negative Status or a
 * null answer gives null, and a Paint without a PaintID is dropped.
 */
package com.brilavex.painteasy.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsingUtilTest {

	@Test
	public void negativeStatusGivesNull() {
		assertNull(ParsingUtil.parsePaintingResponse("<Response><Status>-1</Status><Paintings><Paint>"
				+ "<PaintID>1</PaintID></Paint></Paintings></Response>"));
	}

	@Test
	public void paintWithoutIdIsSkipped() {
		// Only the second Paint has an id, so the list holds one entry, and its numbers stay
		// strings as they appear in the XML.
		List<PaintData> paintings = ParsingUtil.parsePaintingResponse("<Response><Status>1</Status><Paintings>"
				+ "<Paint><TotalViews>4</TotalViews></Paint><Paint><PaintID>7</PaintID><TotalViews>2</TotalViews>"
				+ "<AveargeRating>3.5</AveargeRating></Paint></Paintings></Response>");
		assertEquals(1, paintings.size());
		assertEquals("7", paintings.get(0).getPaintId());
		assertEquals("2", paintings.get(0).getTotalViews());
		assertEquals("3.5", paintings.get(0).getAveargeRating());
	}

	@Test
	public void noAnswerGivesNull() {
		assertNull(ParsingUtil.parsePaintingResponse(null));
	}
}
