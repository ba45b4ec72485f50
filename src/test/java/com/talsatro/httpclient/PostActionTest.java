/*
 * Posts one parameter map to a local server. /echo returns the request body unchanged, and /moved
 * reads the body and answers with a relative redirect to echo. The map holds one filled entry, a
 * blank value and a blank key. The tests expect only name=tal on the wire, the whole map on the
 * result, and the redirect followed with another POST.
 */
package com.talsatro.httpclient;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class PostActionTest {
	
	private HttpServer server;
	private HttpClient client;
	private Map<String, String> parameter;
	
	@Before
	public void setUp() throws Exception {
		server = LocalServer.start();
		server.createContext("/echo", exchange -> LocalServer.reply(exchange, 200, "text/plain; charset=UTF-8",
				LocalServer.read(exchange.getRequestBody()).getBytes("UTF-8")));
		server.createContext("/moved", exchange -> {
			LocalServer.read(exchange.getRequestBody());
			// A relative Location, resolved against /moved.
			LocalServer.redirect(exchange, "echo");
		});
		client = HttpClientFactory.createHttpClient(HttpClientFactory.SIMPLE, true);
		parameter = new HashMap<String, String>();
		parameter.put("name", "tal");
		// A blank value and a blank key, which the test expects PostAction to leave out of the
		// request.
		parameter.put("blank", " ");
		parameter.put(" ", "value");
	}
	
	@After
	public void tearDown() {
		server.stop(0);
	}
	
	@Test
	public void onlyFilledEntriesAreSentAndResultHoldsParameters() {
		PostAction action = new PostAction(LocalServer.url(server, "/echo"), client);
		action.setParameter(parameter);
		ResultData result = action.execute();
		assertEquals(200, result.getStatusCode());
		// The echo shows the exact body, so "name=tal" proves both blank entries were left out.
		assertEquals("name=tal", result.getContent());
		// The result keeps the map as given, including the entries that were not sent.
		assertEquals(parameter, result.getParameter());
	}
	
	@Test
	public void redirectIsPostedAgainToLocation() {
		PostAction action = new PostAction(LocalServer.url(server, "/moved"), client);
		action.setParameter(parameter);
		ResultData result = action.execute();
		assertEquals(200, result.getStatusCode());
		// The request that follows the redirect still carries the parameters.
		assertEquals("name=tal", result.getContent());
		// "echo" resolved against /moved gives /echo.
		assertEquals(LocalServer.url(server, "/echo"), result.getRedirectUrl());
	}
}
