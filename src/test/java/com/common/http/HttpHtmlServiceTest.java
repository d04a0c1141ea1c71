/*
 * Checks that queryService, when nothing answers, gives a result whose page is null.
 */
package com.common.http;

import static org.junit.Assert.assertNull;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHtmlServiceTest {

	@Test
	public void closedPortGivesNullPage() throws Exception {
		// Binding port 0 takes a free port; closing it leaves that port with no listener, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		HashMap<String, String> kvps = new HashMap<String, String>();
		kvps.put("Email", null);
		assertNull(new HttpHtmlService().queryService("http://127.0.0.1:" + port + "/jsp/logincheck.jsp", kvps)
				.getHtmlPage());
	}
}
