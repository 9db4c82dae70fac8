/*
 * Exposes a static show method that takes a ContentOptions value and returns without acting on it.
 */
package com.calbedor.app;

import com.calbedor.types.ContentOptions;

public class ViewDisplayer {
	public static void show(ContentOptions contentOption) {
	}
}
