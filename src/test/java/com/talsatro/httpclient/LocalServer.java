/*
 * Starts a JDK HttpServer on the loopback address and builds URLs against its port. Handlers use
 * it to write replies and 302 redirects, and to read request and response bodies as UTF-8 text.
 */
package com.talsatro.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A test server on 127.0.0.1 with a free port, and helpers for its handlers.
 */
class LocalServer {
	
	static HttpServer start() throws IOException {
		// Port 0 lets the system choose a free port; a backlog of 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		return server;
	}
	
	static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
	
	static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		// Sends a fixed Content-Length equal to the body size; this must come before the body is
		// written.
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
	
	static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		// A 302 with the new address in Location and a short text body.
		reply(exchange, 302, "text/plain", "moved".getBytes("UTF-8"));
	}
	
	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// Stops when read returns -1 at end of stream, or 0.
		for(int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		// Decoding as UTF-8 lets non-ASCII bodies compare equal to the expected strings.
		return out.toString("UTF-8");
	}
}
