/*
 * Runs GetAction, and PostAction in two tests, against a local server that is started with /page,
 * /moved and /missing for each test and stopped afterwards. The tests pin down the result: 200
 * gives decoded content, charset and cookies. Any other final status gives "crawl fail..." with
 * charset "unknown" and finish false. A refused connection gives 902. A GET redirect loop that
 * HttpClient gives up on gives 901.
 */
package com.talsatro.httpclient;

import static org.junit.Assert.*;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class GetActionTest {
	
	/**
	 * Mixed Latin and Chinese text, so only a correct UTF-8 decode matches.
	 */
	private static final String TEXT = "Grüße, 你好";
	private HttpServer server;
	private HttpClient client;
	
	@Before
	public void setUp() throws Exception {
		server = LocalServer.start();
		server.createContext("/page", exchange -> {
			// A cookie from the server, which the test expects to find in the result.
			exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
			LocalServer.reply(exchange, 200, "text/html; charset=UTF-8", TEXT.getBytes("UTF-8"));
		});
		// An absolute Location back to /page.
		server.createContext("/moved", exchange -> LocalServer.redirect(exchange, LocalServer.url(server, "/page")));
		server.createContext("/missing", exchange -> LocalServer.reply(exchange, 404, "text/plain", "no such page".getBytes("UTF-8")));
		client = HttpClientFactory.createHttpClient(HttpClientFactory.SIMPLE, true);
	}
	
	@After
	public void tearDown() {
		server.stop(0);
	}
	
	@Test
	public void okPageIsDecodedWithItsCharsetAndCookies() {
		ResultData result = new GetAction(LocalServer.url(server, "/page"), client).execute();
		assertEquals(200, result.getStatusCode());
		assertTrue(result.isFinish());
		assertEquals(TEXT, result.getContent());
		assertEquals("UTF-8", result.getCharset());
		assertEquals(1, result.getCookies().length);
		assertEquals("sid", result.getCookies()[0].getName());
	}
	
	@Test
	public void relativeLocationIsResolvedAgainstTheRequestedUrl() {
		// From /dir/relative, "../page" resolves to /page.
		server.createContext("/dir/relative", exchange -> LocalServer.redirect(exchange, "../page"));
		// With this setting HttpClient leaves the relative redirect to GetAction.
		HttpClientParams params = new HttpClientParams(client.getParams());
		params.setBooleanParameter(HttpClientParams.REJECT_RELATIVE_REDIRECT, true);
		client.setParams(params);
		ResultData result = new GetAction(LocalServer.url(server, "/dir/relative"), client).execute();
		assertEquals(TEXT, result.getContent());
		// The redirect URL is reported as the resolved absolute URL.
		assertEquals(LocalServer.url(server, "/page"), result.getRedirectUrl());
	}
	
	@Test
	public void otherStatusIsAFailedCrawl() {
		ResultData result = new GetAction(LocalServer.url(server, "/missing"), client).execute();
		assertEquals(404, result.getStatusCode());
		assertFalse(result.isFinish());
		assertEquals("crawl fail...", result.getContent());
		assertEquals("unknown", result.getCharset());
	}
	
	@Test
	public void refusedConnectionGives902() {
		String url = LocalServer.url(server, "/page");
		// Stops the server before the request, so the connection is refused.
		server.stop(0);
		ResultData result = new GetAction(url, client).execute();
		assertEquals(902, result.getStatusCode());
		assertFalse(result.isFinish());
	}
	
	@Test
	public void redirectLoopStopsAtMaxRedirects() {
		// Redirects to itself without end.
		server.createContext("/loop", exchange -> LocalServer.redirect(exchange, LocalServer.url(server, "/loop")));
		// HttpClient follows a GET itself and throws an HttpException past the limit.
		assertEquals(901, new GetAction(LocalServer.url(server, "/loop"), client).execute().getStatusCode());
		// PostAction follows redirects itself; at its limit it returns the last 302 with finish
		// false.
		ResultData result = new PostAction(LocalServer.url(server, "/loop"), client).execute();
		assertEquals(302, result.getStatusCode());
		assertFalse(result.isFinish());
		assertEquals("crawl fail...", result.getContent());
	}
	
	@Test(timeout = 20000)
	public void connectionsAreReleasedOnEveryPath() throws Exception {
		server.createContext("/chain", exchange -> LocalServer.redirect(exchange, LocalServer.url(server, "/moved")));
		// A pooled client, where a connection left unreleased blocks later requests.
		HttpClient multi = HttpClientFactory.createHttpClient(HttpClientFactory.MULTI_THREAD, false);
		// The pool holds two connections a host: a kept one would block the third request.
		for(int i = 0; i < 3; i++) {
			// Three rounds of a GET and a POST make six requests; a leaked connection would hang
			// here until the 20-second timeout fails the test.
			assertEquals(404, new GetAction(LocalServer.url(server, "/missing"), multi).execute().getStatusCode());
			assertEquals(404, new PostAction(LocalServer.url(server, "/missing"), multi).execute().getStatusCode());
		}
		// A POST follows each 3xx itself, so this chain takes three requests in a row.
		ResultData result = new PostAction(LocalServer.url(server, "/chain"), multi).execute();
		assertEquals(TEXT, result.getContent());
		// Both body streams still read back the full text after execute has returned.
		assertEquals(TEXT, LocalServer.read(result.getResponseBodyStream()));
		assertEquals(TEXT, LocalServer.read(result.getLinkResponseBodyStream()));
	}
}
