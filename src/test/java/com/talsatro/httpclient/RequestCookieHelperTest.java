/*
 * Checks RequestCookieHelper against an HttpClient's cookie state. A cookie added for a host is
 * sent to it, and adds accumulate. A reset replaces the whole set, while blank names and empty
 * resets change nothing. Clearing empties the state.
 */
package com.talsatro.httpclient;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class RequestCookieHelperTest {
	
	/**
	 * JUnit creates a new instance for each test, so each test starts with a fresh client.
	 */
	private HttpClient client = HttpClientFactory.createHttpClient(HttpClientFactory.SIMPLE, true);
	
	@Test
	public void cookieAddedByHostIsSentToThatHost() throws Exception {
		HttpServer server = LocalServer.start();
		// String.valueOf turns a missing Cookie header into "null" instead of failing.
		server.createContext("/", exchange -> LocalServer.reply(exchange, 200, "text/plain; charset=UTF-8",
				String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).getBytes("UTF-8")));
		try {
			// The domain matches the test server's host, so the cookie is sent with the request.
			RequestCookieHelper.addCookie(client, "127.0.0.1", "a", "1");
			ResultData result = new GetAction(LocalServer.url(server, "/some/page"), client).execute();
			// Exactly "a=1", so only the added cookie was sent.
			assertEquals("a=1", result.getContent());
		} finally {
			server.stop(0);
		}
	}
	
	@Test
	public void addResetAndClear() {
		Cookie first = new Cookie("example.org", "first", "1", "/", null, false);
		Cookie second = new Cookie("example.org", "second", "2", "/", null, false);
		RequestCookieHelper.addCookie(client, first);
		RequestCookieHelper.addCookies(client, new Cookie[] { second });
		assertEquals(2, client.getState().getCookies().length);
		
		// After the reset only the cookies in the list remain.
		RequestCookieHelper.resetCookies(client, Arrays.asList(second));
		assertArrayEquals(new Cookie[] { second }, client.getState().getCookies());
		
		// Blank input and an empty reset leave the state as it was.
		RequestCookieHelper.addCookie(client, "example.org", " ", "1");
		RequestCookieHelper.resetCookies(client, Collections.<Cookie>emptyList());
		// The array overload behaves the same as the list overload on empty input.
		RequestCookieHelper.resetCookies(client, new Cookie[0]);
		assertArrayEquals(new Cookie[] { second }, client.getState().getCookies());
		
		RequestCookieHelper.clearCookie(client);
		assertEquals(0, client.getState().getCookies().length);
	}
}
