package com.calbedor.yinchuannews.util;

public class RegularExpression {
	/** JSON array text such as ["12(A-B)"] without its [, " and ] characters. */
	public static String delCharacter(String s) {
		return s.replaceAll("[\\[\\]\"]", "");
	}
}
