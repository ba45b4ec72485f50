/*
 * Builds, once per class loader, the HttpClientParams shared by every client that
 * HttpClientFactory makes. The constructor first reads key=value lines from a classpath properties
 * file into configMap, then sets each parameter from that map, falling back to a coded default
 * when the key is absent or empty. creatHttpClientParams returns the same params object on every
 * call, so a change made through one client is seen by all the others.
 */
package com.talsatro.httpclient;

import com.talsatro.utils.NumberUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.params.DefaultHttpParamsFactory;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpClientDefaultParamFactory {
	
	private static Log LOG = LogFactory.getLog(HttpClientDefaultParamFactory.class);
	
	private HttpClientParams httpClientParams;
	private Map<String, String> configMap;
	private static HttpClientDefaultParamFactory instance = null;
	/**
	 * A missing file is logged, and every setting then takes its coded default.
	 */
	private static String CONFIG_FILE = "/com/talsatro/httpclient/httpclient.properties";
	
	private HttpClientDefaultParamFactory() {
		this.configMap = new HashMap<String, String>(10);
		loadConfig();
		// Starts from the library's default params, so any setting not set below keeps the library
		// value.
		this.httpClientParams = new HttpClientParams(new DefaultHttpParamsFactory().getDefaultParams());
		httpClientParams.setParameter(HttpMethodParams.USER_AGENT, getText("user.agent", "Mozilla/4.0 (compatible; MSIE 8.0; "
				+ "Windows NT 5.1; Trident/4.0; Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1) ; CIBA; .NET CLR 2.0.50727; "
				+ ".NET CLR 3.0.4506.2152; .NET CLR 3.5.30729; InfoPath.1)"));
		httpClientParams.setParameter(HttpClientParams.ALLOW_CIRCULAR_REDIRECTS, getBoolean("allow.circular.redirects", true));
		// The key is read as max.redircets; GetAction and PostAction read this value as their
		// redirect limit.
		httpClientParams.setParameter(HttpClientParams.MAX_REDIRECTS, getInt("max.redircets", 16));
		httpClientParams.setParameter(HttpClientParams.REJECT_RELATIVE_REDIRECT, getBoolean("reject.relative.redirect", false));
		httpClientParams.setParameter(HttpMethodParams.BUFFER_WARN_TRIGGER_LIMIT, getInt("buffer.warn.trigger.limit", 1048576)); //1M
		httpClientParams.setParameter(HttpClientParams.HEAD_BODY_CHECK_TIMEOUT, getInt("head.body.check.timeout", 10000)); //ms
		httpClientParams.setParameter(HttpClientParams.HTTP_CONTENT_CHARSET, getText("http.content.charset", "GB2312"));
		httpClientParams.setParameter(HttpClientParams.HTTP_ELEMENT_CHARSET, getText("http.element.charset", "utf-8"));
		httpClientParams.setParameter(HttpClientParams.HTTP_URI_CHARSET, getText("http.uri.charset", "utf-8"));
		httpClientParams.setParameter(HttpClientParams.SO_TIMEOUT, getInt("so.timeout", 10000));
		httpClientParams.setParameter(HttpClientParams.USE_EXPECT_CONTINUE, getBoolean("use.expect.continue", false));		
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized HttpClientParams creatHttpClientParams() {
		if(instance == null) {
			instance = new HttpClientDefaultParamFactory();
		}
		return instance.httpClientParams;
	}
	
	private void loadConfig() {
		InputStream inputStream = this.getClass().getResourceAsStream(CONFIG_FILE);
		if(inputStream == null) {
			LOG.error("Loading config file fail...");
			return;
		}
		
		String line = "";
		// The file is read with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream), 1024);
		while (true) {    	
			try {
				line = br.readLine();
				if (line != null) {
					line = line.trim();
					if(line.isEmpty() || line.startsWith("#")){
						continue;
					}
					// Only lines that split into exactly two parts are kept, so a value containing
					// '=' is dropped, and so is "key=", which splits into one part; a repeated key
					// keeps its last value.
					String[] item = line.split("=");
					if(item.length == 2) {
						String key = item[0].trim();
						String value = item[1].trim();
						if(!key.isEmpty() && !value.isEmpty()) {
							configMap.put(key, value);
						}
					}
					
				} else {
					break;
				}
			} catch (IOException e) {
				LOG.error("Read httpclient config file fail: " + e.getMessage());
				break;
			}			
		}
		try {
			// Closing the reader closes the resource stream under it.
			br.close();
		} catch (IOException e) {
			// The settings read so far are kept.
		}
	}
	
	private String getText(String key) {
		return getText(key, "");
	}
	
	private String getText(String key, String defaultText) {
		// An empty map means the file was missing or held no usable lines.
		if(configMap == null || configMap.size() == 0) {
			return defaultText;
		}
		if(!configMap.containsKey(key)) {
			return defaultText;
		}
		return configMap.get(key);
	}
	
	private boolean getBoolean(String key) {
		return getBoolean(key, false);
	}
	
	private boolean getBoolean(String key, boolean defaultBoolean) {
		if(configMap == null || configMap.size() == 0) {
			return defaultBoolean;
		}
		if(!configMap.containsKey(key)) {
			return defaultBoolean;
		}
		String value = configMap.get(key);
		if(value == null || value.trim().isEmpty()) {
			return defaultBoolean;
		}
		// Only "true", ignoring case, gives true; any other non-empty text, such as "yes", gives
		// false.
		if(value.trim().equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}
	
	private int getInt(String key) {
		return getInt(key, 0);
	}
	
	private int getInt(String key, int defaultInt) {
		if(configMap == null || configMap.size() == 0) {
			return defaultInt;
		}
		if(!configMap.containsKey(key)) {
			return defaultInt;
		}
		String value = configMap.get(key);
		if(value == null || value.trim().isEmpty()) {
			return defaultInt;
		}
		// The trimmed text and the default are both handed to NumberUtil.string2Integer.
		return NumberUtil.string2Integer(value.trim(), defaultInt);
	}
	
}
