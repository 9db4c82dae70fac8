package com.calbedor.yinchuannews.util;

/**
 * Input checks and the clean-up of values that JSONML gives as JSON array text (["..."]).
 */
public class RegularExpression {
	/** Drops the [ " ] of JSON array text: ["12(A-B)"] gives 12(A-B). */
	public static String delCharacter(String s) {
		return s.replaceAll("[\\[\\]\"]", "");
	}

	/** The digits of a text, for example the line number of 12路. */
	public static String obtainNumber(String s) {
		return s.replaceAll("[^0-9]", "");
	}

	/** A bus line number: digits, optionally followed by 路. */
	public static boolean trafficRote(String s) {
		return s.matches("[0-9]{1,4}路?");
	}

	/** A station or city name: Chinese characters, letters and digits only. */
	public static boolean isNormalCharacter(String s) {
		return s.matches("[\\u4e00-\\u9fa5A-Za-z0-9]+");
	}

	/** Letters and digits only, such as a train number. */
	public static boolean isAZ09(String s) {
		return s.matches("[A-Za-z0-9]+");
	}
}
