/*
 * Sends a GET through a caller's HttpClient and fills one ResultData, following 301, 302, 303 and
 * 307 responses itself. On a redirect, redirect() resolves the Location against the URL just
 * requested, stores it in url and calls execute() again. The whole chain is therefore a recursion
 * over the same object, sharing result, url and redirectCount. A 200 response has its headers,
 * body, streams, decoded content, charset and the client's cookies stored in the result; other
 * statuses and exceptions mark it unfinished.
 */
package com.talsatro.httpclient;

import java.io.IOException;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * @Description: HTTP的GET请求处理类
 */
public class GetAction {
	
	/**
	 * Each followed Location, resolved against the URL before it, replaces this, so after
	 * redirects it holds the last URL requested.
	 */
	private String url;
	private String defaultCharset;
	private HttpClient httpClient;
	private ResultData result;
	/**
	 * Counts followed redirects across the recursive chain and is never reset, so a second
	 * execute() on the same object starts from the earlier count.
	 */
	private int redirectCount = 0;

	/**
	 * 执行Get请求
	 */
	public ResultData execute() {
		
		long startTime = System.currentTimeMillis();
		GetMethod getMethod = new GetMethod(this.url);
		getMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler());
		getMethod.getParams().setParameter(HttpMethodParams.COOKIE_POLICY, 
				CookiePolicy.BROWSER_COMPATIBILITY);

		try {
			// Exceptions from redirect() also land in the catches below; URIException is an
			// HttpException, so a bad Location gives status 901.
			int resultCode = httpClient.executeMethod(getMethod);
			result.setStatusCode(resultCode);
			
			switch (resultCode) {
				case HttpStatus.SC_OK:
					accessResponse(getMethod);
					break;
				case HttpStatus.SC_MOVED_PERMANENTLY:
					redirect(getMethod);
					break;
				case HttpStatus.SC_MOVED_TEMPORARILY:
					redirect(getMethod);
					break;
				case HttpStatus.SC_SEE_OTHER:
					redirect(getMethod);
					break;
				case HttpStatus.SC_TEMPORARY_REDIRECT:
					redirect(getMethod);
					break;
				// Other statuses keep their real code in the result but mark it failed.
				default:
					setFailResult();
					break;
			}
			
		} catch (HttpException e) {
			// Status 901 marks an HttpException and 902 any other IOException; this call returns
			// before recording the time and the redirect URL.
			result.setStatusCode(901);
			result.setFinish(false);
			result.setContent(e.getMessage());
			return result;
		} catch (IOException e) {
			result.setStatusCode(902);
			result.setFinish(false);
			result.setContent(e.getMessage());
			return result;
		} finally {
			getMethod.releaseConnection();
		}
		
		// After a redirect, the recursive call has already filled the result; this outer call then
		// overwrites the time with one spanning the whole chain and records the final url.
		long endTime = System.currentTimeMillis();
		result.setExecuteTimes((endTime - startTime));
		result.setRedirectUrl(url);

		return result;
	}
	
	private void accessResponse(GetMethod getMethod) throws IOException {
		result.setHeaders(getMethod.getResponseHeaders());
		result.setResponseBody(getMethod.getResponseBody());
		result.setResponseBodyStream(getMethod.getResponseBodyAsStream());
		result.setResponseBodyStreamCopy(getMethod.getResponseBodyAsStream());
		result.setLinkResponseBodyStream(getMethod.getResponseBodyAsStream());
		// ContentParser uses this only when neither the header nor the body names a usable
		// charset.
		defaultCharset = getMethod.getParams().getContentCharset();
		
		ContentParser contentParser = new ContentParser(getMethod.getResponseHeaders(), 
				getMethod.getResponseBody(), defaultCharset);
		result.setContent(contentParser.content());
		result.setCharset(contentParser.getCharset());
		result.setCookies(httpClient.getState().getCookies());
	}
	
	//Location is the header that will show up when HttpClient receives a redirect.
	private void redirect(GetMethod getMethod) throws URIException {
		Header locationHeader = getMethod.getResponseHeader("location");
		if (locationHeader != null) {
			String newuri = locationHeader.getValue();
			// An empty or missing Location ends the chain with the 3xx status recorded and finish
			// still true.
			if ((newuri == null) || (newuri.equals(""))) {
				return;
			} else {
				int maxRedirects = httpClient.getParams().getIntParameter(HttpClientParams.MAX_REDIRECTS, 100);
				// With MAX_REDIRECTS at 16, as the param factory sets by default, counts 0 to 15
				// pass and rise to 16, so 16 redirects are followed and the 17th fails; 100
				// applies only when the parameter is unset.
				if (redirectCount >= maxRedirects) {
					setFailResult();
					return;
				}
				redirectCount++;
				// A relative Location is resolved against the URL just requested.
				url = new URI(getMethod.getURI(), newuri, true).getEscapedURI();
				// Frees this connection before the next request of the chain takes one.
				getMethod.releaseConnection();
				this.execute();
			}
		}
	}

	/**
	 * 构造函数
	 * 
	 * @param uri
	 * 		请求的链接
	 * @param httpClient
	 * 		连接客户端
	 */
	public GetAction(String uri, HttpClient httpClient) {
		this.url = uri;
		this.httpClient = httpClient;
		this.result = new ResultData();
		result.setUrl(uri);
	}
	
	/**
	 * The status code already recorded is kept.
	 */
	private void setFailResult() {
		result.setFinish(false);
		result.setContent("crawl fail...");
		result.setCharset("unknown");
	}

}
