/*
 * Decodes an HTTP response body to text, taking the charset first from the Content-Type header,
 * then from the first 2000 bytes of the body, then from the caller's default. content() does all
 * the work and stores the chosen name in the charset field, so getCharset() returns null until
 * content() has run. A name found in the header or the body is dropped when the JVM does not
 * support it, and the search moves on to the next source.
 */
package com.talsatro.httpclient;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Header;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Description: HTTP返回内容处理类，用于获取页面编码和内容等数据
 */
public class ContentParser {

	/**
	 * Set only by content(); holds the name actually used to decode, which may be the default.
	 */
	private String charset;
	private Header[] headers;
	private byte[] responseBody;
	private String defaultCharset;

	private static final Log LOG = LogFactory.getLog(ContentParser.class);

	/**
	 * @param headers
	 * 		返回的Header部分
	 * @param responseBody
	 * 		返回的内容数据
	 * @param defaultCharset
	 * 		默认页面编码
	 */
	public ContentParser(Header[] headers, byte[] responseBody, String defaultCharset) {
		this.headers = headers;
		this.responseBody = responseBody;
		this.defaultCharset = defaultCharset;		
	}

	/**
	 *	获取页面内容字符串(按解析出的页面编码解码)
	 */
	public String content() {
		String contentType = null;
		// 1. 从Header中解析出来是否有指定charset的信息
		for (Header header : headers) {
			if (header.getName().trim().equalsIgnoreCase("Content-Type")) {
				contentType = header.getValue().trim();
				break;
			}
		}

		if (contentType == null) {
			// 无Content-Type
			charset = null;
		} else {
			// The search is case-sensitive, so "Charset=" is not found; for text/html;
			// charset="UTF-8"; q=1 the cut at ';' leaves "UTF-8" in quotes, and the quote check
			// strips them to UTF-8.
			int nPos = contentType.indexOf("charset=");
			if (nPos < 0) {
				// 无charset
				charset = null;
			} else {
				// 找到charset的起始位置
				String charsetProp = contentType.substring(nPos + 8);
				// 到下一个属性项
				if ((nPos = charsetProp.indexOf(';')) >= 0) {
					charsetProp = charsetProp.substring(0, nPos);
				}
				charsetProp = charsetProp.trim();
				
				// 如果属性结尾是"则表示这属性值是""之间的
				if (charsetProp.length() > 2
						&& charsetProp.startsWith("\"")
						&& charsetProp.endsWith("\"")) {
					charset = charsetProp.substring(1, charsetProp.length() - 1).trim();
				} else {
					charset = charsetProp.trim();
				}
			}
		}

		if (charset != null && !"".equals(charset)) {
			//如果系统不支持此编码，认为Header中没有指定charset
			if (!Charset.isSupported(charset)){
				charset = null;
			}
		}
		
		// 2. 如果没有解析到charset或不支持该charset，则从HTML内容中解析
		if (charset == null || "".equals(charset)) {
			// Turns an empty name into null, so the default in step 3 still applies when the body
			// yields nothing.
			charset = null;
			// 取内容前2000字节生成字符串，用于解析编码
			int nToCheck = (responseBody.length < 2000) ? responseBody.length: 2000;
			// The sample is decoded with the platform default charset; only ASCII tag patterns are
			// sought in it.
			String contentSample = new String(responseBody, 0, nToCheck);
			
			// 2.1 处理<META HTTP-EQUIV...>
			Pattern pattern = Pattern.compile("<meta\\s+([^>]*http-equiv=\"?content-type\"?[^>]*)>", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(contentSample);
			if (matcher.find()) {
				pattern = Pattern.compile("charset=\\s*([a-z][_\\-0-9a-z]*)",	Pattern.CASE_INSENSITIVE);
				matcher = pattern.matcher(matcher.group(1));
				if (matcher.find()) {
					charset = new String(matcher.group(1));
				}
			}
			
			// 2.2 处理其他
			if (charset == null) {
				// Catches forms such as <meta charset="utf-8">, where \p{Punct}* skips the quote
				// and the name must start with a letter.
				pattern = Pattern.compile("charset\\s*=\\s*\\p{Punct}*([a-z][_\\-0-9a-z]*)", Pattern.CASE_INSENSITIVE);
				matcher = pattern.matcher(contentSample);
				if (matcher.find()) {
					charset = new String(matcher.group(1));
				}
			}
		}
		
		if (charset != null && !"".equals(charset)) {
			//如果系统不支持此编码，则丢弃
			if (!Charset.isSupported(charset)){
				charset = null;
			}
		}

		// 3. 如果无法判断编码，则采用默认编码
		if (charset == null) {
			charset = defaultCharset;
		}

		// A decode failure is logged and gives an empty string, while charset keeps the name that
		// failed.
		try {
			return new String(responseBody, charset);
			
		} catch (Exception e) {
			LOG.error("Get content from array byte fail: " + e.getMessage());
			return "";
		}
		
	}

	public String getCharset() {
		return charset;
	}

}
