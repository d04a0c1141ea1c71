/*
 * JUnit tests that call PaintManager against running gallery servers and expect each query to
 * return a non-empty list.
 */
package com.brilavex.painteasy.data;

import java.util.List;

import org.junit.Test;

public class TestAlbum {
	
	@Test
	public void testCustomerPaintings() {
		String customerId = "16001";
		String baseUrl = "http://gallery.example";
		// The singleton keeps its caches across tests in the same JVM, so a list cached earlier is
		// returned without a request.
		PaintManager paintManager = PaintManager.getInstance();
		List<PaintData> paintingData = paintManager.queryCustomerPainting( baseUrl, customerId );
		// The assert keyword only checks anything when the JVM runs with assertions enabled.
		assert ( paintingData != null && paintingData.size() > 0 );
	}
	
	@Test
	public void testTopViewedPaintings() {
		String customerId = "3";
		String baseUrl = "http://localhost:8888";
		// A null filter makes PaintManager send FilterRecent.
		List<PaintData> paintingData = PaintManager.getInstance().queryTopViewedPainting( baseUrl, customerId, null );
		System.out.println( paintingData );
		assert (  paintingData != null  && paintingData.size() > 0 );
	}
}
