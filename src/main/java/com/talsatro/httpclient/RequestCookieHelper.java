package com.talsatro.httpclient;

import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;

/**
 * Static helpers that change a client's cookie state. Every method returns without effect when the
 * client is null.
 */
public class RequestCookieHelper {
	
	/**
	 * Add cookie by host, name, value of it
	 * 
	 * @param client
	 * 		HttpClient you use to visit the website
	 * @param host
	 * 		The host of this cookie
	 * @param name
	 * 		The name of this cookie
	 * @param value
	 * 		The value of this cookie
	 */
	public static void addCookie(HttpClient client, String host, String name, String value) {
		if(client == null) {
			return;
		}
		// A null or blank host, name or value adds nothing.
		if(host == null || name == null || value == null) {
			return;
		}
		if(host.trim().isEmpty() || name.trim().isEmpty() || value.trim().isEmpty()) {
			return;
		}
		Cookie cookie = new Cookie(host, name, value, "/", null, false);
		client.getState().addCookie(cookie);
	}
	
	/**
	 * Add a cookie by cookie, exactly
	 * 
	 * @param client
	 * 		HttpClient you use to visit the website
	 * @param cookie
	 * 		cookie
	 */
	public static void addCookie(HttpClient client, Cookie cookie) {
		if(client == null || cookie == null) {
			return;
		}
		client.getState().addCookie(cookie);
	}
	
	/**
	 * Add cookies by cookies, exactly
	 * 
	 * @param client
	 * 		HttpClient you use to visit the website
	 * @param cookies
	 * 		cookies
	 */
	public static void addCookies(HttpClient client, Cookie[] cookies) {
		if(client == null || cookies == null || cookies.length == 0) {
			return;
		}
		client.getState().addCookies(cookies);
	}
	
	/**
	 * Reset cookies by some cookies ( Clear old cookies and add the new one )
	 * 
	 * @param client
	 * 		HttpClient you use to visit the website
	 * @param cookies
	 * 		These new cookies
	 */
	public static void resetCookies(HttpClient client, Cookie[] cookies) {
		// Null or empty input leaves the existing cookies in place instead of clearing them. Use
		// clearCookie to empty the state.
		if(client == null || cookies == null || cookies.length == 0) {
			return;
		}
		client.getState().clearCookies(); 
		client.getState().addCookies(cookies);
	}
	
	/**
	 * Reset cookies by some cookies( List object )
	 * 
	 * @param client
	 * 		HttpClient you use to visit the website
	 * @param cookies
	 * 		These new cookies
	 */
	public static void resetCookies(HttpClient client, List<Cookie> cookies) {
		// Same rule as the array form: an empty list never wipes the state, because clearing
		// happens only after this check.
		if(client == null || cookies == null || cookies.size() == 0) {
			return;
		}
		client.getState().clearCookies(); 
		Cookie[] result = new Cookie[cookies.size()];
		result = cookies.toArray(result);
		client.getState().addCookies(result);
	}
	
	/**
	 * Reset cookies by some cookies( Set object )
	 * 
	 * @param client
	 * 		HttpClient you use to visit the website
	 * @param cookies
	 * 		These new cookies
	 */
	public static void resetCookies(HttpClient client, Set<Cookie> cookies) {
		// Same rule as the List form. The set's iteration order decides the order in which cookies
		// are added.
		if(client == null || cookies == null || cookies.size() == 0) {
			return;
		}
		client.getState().clearCookies();
		Cookie[] result = new Cookie[cookies.size()];
		result = cookies.toArray(result);
		client.getState().addCookies(result);
	}
	
	/**
	 * Clear cookies
	 * 
	 * @param client
	 * 		HttpClient you use to visit the website
	 */
	public static void clearCookie(HttpClient client) {
		if(client == null) {
			return;
		}
		client.getState().clearCookies();
	}

}
