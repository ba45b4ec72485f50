/*
 * Holds the outcome of one GetAction or PostAction run, including a full redirect chain. Its
 * setters and constructor are protected, so only code in this package or a subclass fills it,
 * while callers read it through the getters. On a 200 response every field is set; on a failure
 * finish is false and content holds a marker or an exception message.
 */
package com.talsatro.httpclient;

import java.io.InputStream;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;

public class ResultData {
	
	private String url; //request url
	/**
	 * Stays null when the first request threw.
	 */
	private String redirectUrl; //actual redirect url if occur
	private String content; // result response;
	private Header[] headers; // result response headers
	private byte[] responseBody; // result response body
	/**
	 * Taken from the client state after a 200 response, so it includes cookies from earlier
	 * requests on that client.
	 */
	private Cookie[] cookies; // all cookies
	private InputStream responseBodyStream; // result response body stream
	private InputStream responseBodyStreamCopy; // result response body stream
	/**
	 * The third body stream taken after a 200 response, like the two above.
	 */
	private InputStream linkResponseBodyStream;
	
	/**
	 * Holds "unknown" after a failed status, or the default name when neither the header nor the
	 * body gave one.
	 */
	private String charset; // response charset;
	/**
	 * Holds the last HTTP status, or 901 for an HttpException and 902 for another IOException.
	 */
	private int statusCode;
	/**
	 * Milliseconds measured by the outermost execute, so it spans any redirect chain; it stays 0
	 * when the first request throws.
	 */
	private long executeTimes;
	/**
	 * Starts true and is set false on an unhandled status, on a redirect beyond the limit or on an
	 * exception.
	 */
	private boolean finish = true;
	/**
	 * Set only by PostAction.setParameter.
	 */
	private Map<String, String> parameter; // request parameter( only for POST request )
	
	public String getUrl() {
		return url;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getContent() {
		return content;
	}

	public Header[] getHeaders() {
		return headers;
	}

	public byte[] getResponseBody() {
		return responseBody;
	}

	public Cookie[] getCookies() {
		return cookies;
	}

	public InputStream getResponseBodyStream() {
		return responseBodyStream;
	}

	public InputStream getResponseBodyStreamCopy() {
		return responseBodyStreamCopy;
	}

	public InputStream getLinkResponseBodyStream() {
		return linkResponseBodyStream;
	}

	public String getCharset() {
		return charset;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public long getExecuteTimes() {
		return executeTimes;
	}

	public boolean isFinish() {
		return finish;
	}

	public Map<String, String> getParameter() {
		return parameter;
	}

	protected void setUrl(String url) {
		this.url = url;
	}

	protected void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	protected void setContent(String content) {
		this.content = content;
	}

	protected void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	protected void setResponseBody(byte[] responseBody) {
		this.responseBody = responseBody;
	}

	protected void setCookies(Cookie[] cookies) {
		this.cookies = cookies;
	}

	protected void setResponseBodyStream(InputStream responseBodyStream) {
		this.responseBodyStream = responseBodyStream;
	}

	protected void setResponseBodyStreamCopy(InputStream responseBodyStreamCopy) {
		this.responseBodyStreamCopy = responseBodyStreamCopy;
	}

	protected void setLinkResponseBodyStream(InputStream linkResponseBodyStream) {
		this.linkResponseBodyStream = linkResponseBodyStream;
	}

	protected void setCharset(String charset) {
		this.charset = charset;
	}

	protected void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	protected void setExecuteTimes(long executeTimes) {
		this.executeTimes = executeTimes;
	}

	protected void setFinish(boolean finish) {
		this.finish = finish;
	}

	protected void setParameter(Map<String, String> parameter) {
		this.parameter = parameter;
	}

	protected ResultData() {
		
	}
}
