/*
 * Creates an HttpClient over the shared default params, with a single-connection manager for
 * SIMPLE and a multi-threaded pool otherwise.
 */
package com.talsatro.httpclient;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;

public class HttpClientFactory {
	
	public static final int SIMPLE = 1;
	public static final int MULTI_THREAD = 2;
	
	public static HttpClient createHttpClient(int connectionType, boolean isClosedWhenIdle) {
		HttpClient httpClient = null;
		// Any other value, MULTI_THREAD or an unknown number, takes the pooled branch;
		// isClosedWhenIdle matters only for SIMPLE.
		if(connectionType == SIMPLE) {
			httpClient = new HttpClient(HttpClientDefaultParamFactory.creatHttpClientParams(),
					new SimpleHttpConnectionManager(isClosedWhenIdle));
		} else {
			httpClient = new HttpClient(HttpClientDefaultParamFactory.creatHttpClientParams(), 
					new MultiThreadedHttpConnectionManager());
		}
		return httpClient;
	}
}
