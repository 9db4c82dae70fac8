package com.calbedor.traffic.util;

/**
 * The same encoding as com.calbedor.util.UrlDeal.
 */
public class UrlDeal {
	public static String encodeURIComponent(String s) {
		return com.calbedor.util.UrlDeal.encodeURIComponent(s);
	}
}
