/*
 * Checks that the connection type picks the connection manager, that all clients share one params
 * object, and that values from the test settings file reach those params.
 */
package com.talsatro.httpclient;

import static org.junit.Assert.*;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.junit.Test;

public class HttpClientFactoryTest {
	
	@Test
	public void connectionTypeChoosesManagerAndParamsAreShared() {
		HttpClient simple = HttpClientFactory.createHttpClient(HttpClientFactory.SIMPLE, true);
		HttpClient multi = HttpClientFactory.createHttpClient(HttpClientFactory.MULTI_THREAD, true);
		assertTrue(simple.getHttpConnectionManager() instanceof SimpleHttpConnectionManager);
		assertTrue(multi.getHttpConnectionManager() instanceof MultiThreadedHttpConnectionManager);
		// The same object, so a change to one client's params is seen by every other client.
		assertSame(simple.getParams(), multi.getParams());
	}
	
	@Test
	public void settingsFileReachesClientParams() {
		// The test settings file sets the user agent, and a so.timeout that is not a number.
		HttpClient client = HttpClientFactory.createHttpClient(HttpClientFactory.SIMPLE, false);
		assertEquals("talsatro-test", client.getParams().getParameter(HttpMethodParams.USER_AGENT));
		// The so.timeout that is not a number still leaves a timeout of 10000.
		assertEquals(10000, client.getParams().getSoTimeout());
		assertEquals("GB2312", client.getParams().getContentCharset());
	}
}
