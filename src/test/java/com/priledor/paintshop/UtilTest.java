/*
 * Checks that both Util classes turn text into HTML identically: some non-ASCII characters become
 * hexadecimal references, others stay as they are, a bare & is escaped and an existing &amp; is
 * kept.
 */
package com.priledor.paintshop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void toHtmlWritesTableCharactersAsReferencesAndOthersAsTheyAre() {
		String text = "\u00ab\u00bf\u00a1 \u00e9 \u00df\u00e7\u20ac a&b &amp;";
		String html = "&#xab;&#xbf;&#xa1; &#xe9; \u00df\u00e7\u20ac a&amp;b &amp;";
		assertEquals(html, Util.toHtml(text));
		assertEquals(html, com.priledor.paintshop.util.Util.toHtml(text));
	}
}
