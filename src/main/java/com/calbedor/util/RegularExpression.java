/*
 * Checks a string against a simple email pattern; null fails.
 */
package com.calbedor.util;

public class RegularExpression {
	public static boolean isRightEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
