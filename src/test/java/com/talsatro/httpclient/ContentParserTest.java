/*
 * Checks how ContentParser picks a charset for a body encoded as UTF-8. A usable charset in the
 * Content-Type header comes first. A charset in a meta tag is used when the header has none or
 * names one that is not supported. The given default comes last. A decode that cannot run gives an
 * empty string.
 */
package com.talsatro.httpclient;

import static org.junit.Assert.*;

import org.apache.commons.httpclient.Header;
import org.junit.Test;

public class ContentParserTest {
	
	/**
	 * Non-ASCII text, so decoding with the wrong charset changes the string.
	 */
	private static final String TEXT = "Grüße";
	
	/**
	 * Builds a parser from a single Content-Type header and the body's UTF-8 bytes.
	 */
	private ContentParser parse(String contentType, String body, String defaultCharset) throws Exception {
		Header[] headers = { new Header("Content-Type", contentType) };
		ContentParser parser = new ContentParser(headers, body.getBytes("UTF-8"), defaultCharset);
		// getCharset is set only once content() has run.
		parser.content();
		return parser;
	}
	
	@Test
	public void quotedHeaderCharsetWinsOverMarkup() throws Exception {
		String body = "<meta charset=\"GB2312\">" + TEXT;
		// The quotes and the trailing "; q=1" must be stripped for the header to yield UTF-8.
		ContentParser parser = parse("text/html; charset=\"UTF-8\"; q=1", body, "ISO-8859-1");
		assertEquals("UTF-8", parser.getCharset());
		assertEquals(body, parser.content());
	}
	
	@Test
	public void metaHttpEquivCharset() throws Exception {
		String body = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" + TEXT;
		ContentParser parser = parse("text/html", body, "ISO-8859-1");
		assertEquals("utf-8", parser.getCharset());
		assertEquals(body, parser.content());
	}
	
	@Test
	public void metaCharsetAfterUnsupportedHeaderCharset() throws Exception {
		String body = "<meta charset=\"utf-8\">" + TEXT;
		ContentParser parser = parse("text/html; charset=x-none", body, "ISO-8859-1");
		assertEquals("utf-8", parser.getCharset());
		assertEquals(body, parser.content());
	}
	
	@Test
	public void unsupportedNamesFallBackToDefault() throws Exception {
		String body = "<meta charset=\"x-other\">" + TEXT;
		ContentParser parser = parse("text/html; charset=x-none", body, "ISO-8859-1");
		assertEquals("ISO-8859-1", parser.getCharset());
		// With the ISO-8859-1 fallback, each UTF-8 byte becomes its own char ("ü" becomes two), so
		// the expected string is decoded the same way.
		assertEquals(new String(body.getBytes("UTF-8"), "ISO-8859-1"), parser.content());
	}
	
	@Test
	public void failedDecodeGivesEmptyContent() {
		// No headers and a null default charset leave nothing to decode with; the test expects an
		// empty string, not an exception.
		ContentParser parser = new ContentParser(new Header[0], new byte[] { 'a' }, null);
		assertEquals("", parser.content());
	}
}
