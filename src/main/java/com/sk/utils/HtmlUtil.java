package com.sk.utils;

/**
 * Turns receipt text into the HTML that web views show.
 */
public class HtmlUtil {

	public static String convertToHtmlLineBreak(String text) {
		return StringUtil.replace(text, Constants.TEXT_LINE_BREAK, Constants.HTML_LINE_BREAK);
	}

	public static String generateHtmlContent(String body) {
		return "<html><body>" + convertToHtmlLineBreak(body) + "</body></html>";
	}
}
