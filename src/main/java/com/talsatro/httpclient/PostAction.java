/*
 * Sends a form POST through a caller's HttpClient and fills one ResultData, following 301, 302,
 * 303 and 307 responses itself. setParameter supplies the form fields before execute(); execute()
 * builds a new PostMethod for the current url, adds the fields, sends it and branches on the
 * status. A redirect resolves the Location, replaces url and calls execute() again on the same
 * object, so result, url, parameter and redirectCount are shared along the chain. A 200 response
 * has its headers, body, streams, decoded content, charset and the client's cookies stored in the
 * result.
 */
package com.talsatro.httpclient;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * @Description: HTTP的POST请求处理类
 */
public class PostAction {
	
	private String url;
	private String defaultCharset;
	private HttpClient httpClient;
	/**
	 * The form fields, posted again on each request of a redirect chain.
	 */
	private Map<String, String> parameter;
	private ResultData result;
	/**
	 * Counts followed redirects across the recursive chain and is never reset between execute()
	 * calls.
	 */
	private int redirectCount = 0;

	/**
	 * 执行Post请求
	 */
	public ResultData execute() {
		
		long startTime = System.currentTimeMillis();
		PostMethod postMethod = new PostMethod(this.url);
		postMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler());
		postMethod.getParams().setParameter(HttpMethodParams.COOKIE_POLICY, 
				CookiePolicy.BROWSER_COMPATIBILITY);
		// Fields are added for each request, so a redirect sends the same form again as a POST to
		// the new URL.
		addParameter(postMethod);

		try {
			// URIException thrown by redirect() is an HttpException, so a bad Location is reported
			// as status 901.
			int resultCode = httpClient.executeMethod(postMethod);
			result.setStatusCode(resultCode);
			
			switch (resultCode) {
				case HttpStatus.SC_OK:
					accessResponse(postMethod);
					break;
				case HttpStatus.SC_MOVED_PERMANENTLY:
					redirect(postMethod);
					break;
				case HttpStatus.SC_MOVED_TEMPORARILY:
					redirect(postMethod);
					break;
				case HttpStatus.SC_SEE_OTHER:
					redirect(postMethod);
					break;
				case HttpStatus.SC_TEMPORARY_REDIRECT:
					redirect(postMethod);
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
			postMethod.releaseConnection();
		}
		
		// After a redirect, this outer call overwrites the time set by the inner call with one
		// spanning the whole chain, and records the final url.
		long endTime = System.currentTimeMillis();
		result.setExecuteTimes((endTime - startTime));
		result.setRedirectUrl(url);

		return result;
	}

	private void accessResponse(PostMethod postMethod) throws IOException {
		result.setHeaders(postMethod.getResponseHeaders());
		result.setResponseBody(postMethod.getResponseBody());
		result.setResponseBodyStream(postMethod.getResponseBodyAsStream());
		result.setResponseBodyStreamCopy(postMethod.getResponseBodyAsStream());
		result.setLinkResponseBodyStream(postMethod.getResponseBodyAsStream());
		// ContentParser falls back to this when neither the header nor the body names a usable
		// charset.
		defaultCharset = postMethod.getParams().getContentCharset();
		
		ContentParser contentParser = new ContentParser(postMethod.getResponseHeaders(), 
				postMethod.getResponseBody(), defaultCharset);
		result.setContent(contentParser.content());
		result.setCharset(contentParser.getCharset());
		result.setCookies(httpClient.getState().getCookies());
	}
	
	//Location is the header that will show up when HttpClient receives a redirect.
	private void redirect(PostMethod postMethod) throws URIException {
		Header locationHeader = postMethod.getResponseHeader("location");
		if (locationHeader != null) {
			String newuri = locationHeader.getValue();
			// An empty or missing Location ends the chain with the 3xx status kept and finish
			// still true.
			if ((newuri == null) || (newuri.equals(""))) {
				return;
			} else {
				int maxRedirects = httpClient.getParams().getIntParameter(HttpClientParams.MAX_REDIRECTS, 100);
				// With a limit of 16, counts 0 to 15 pass and rise to 16, so the 17th redirect
				// fails; 100 applies only when the parameter is unset.
				if (redirectCount >= maxRedirects) {
					setFailResult();
					return;
				}
				redirectCount++;
				// A relative Location is resolved against the URL just requested.
				url = new URI(postMethod.getURI(), newuri, true).getEscapedURI();
				// Frees this connection before the next request of the chain takes one.
				postMethod.releaseConnection();
				this.execute();
			}
		}
	}
	
	/**
	 * @param parameter
	 * 		POST请求参数
	 */
	public void setParameter(Map<String, String> parameter) {
		// Takes effect only if called before execute(); the same map is also stored in the result.
		this.parameter = parameter;
		result.setParameter(parameter);
	}

	/**
	 * 构造函数
	 * 
	 * @param uri
	 * 		请求的链接
	 * @param httpClient
	 * 		连接客户端
	 */
	public PostAction(String uri, HttpClient httpClient) {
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
	
	private void addParameter(PostMethod postMethod) {
		// An unset or empty map posts no fields; entries with a null or blank key or value are
		// skipped one by one.
		if(parameter == null || parameter.isEmpty()) {
			return;
		}
		Set<String> keys = parameter.keySet();
		for(String item : keys) {
			if(item == null || item.trim().isEmpty()) {
				continue;
			}
			String paramValue = parameter.get(item);
			if(paramValue == null || paramValue.trim().isEmpty()) {
				continue;
			}
			postMethod.addParameter(item, paramValue);
		}
	}
}
