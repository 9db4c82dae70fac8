/*
 * A null-or-blank test, plus a case-insensitive substring heuristic that treats links containing
 * .jsp, .php, .html, .do or "?" as web pages.
 */
package com.calbedor.util;

public class StringUtil {
	public static boolean isEmpty(String string) {
		return string == null || string.trim().length() == 0;
	}
	
	public static boolean isWebPage(String href) {
		boolean isWebPage = false;
		if (href != null) {
			href = href.toLowerCase();
			isWebPage = href.contains(".jsp")
					|| href.contains(".php")
					|| href.contains(".html")
					|| href.contains(".do")
					|| href.contains("?");
		}
		return isWebPage;
	}
}
