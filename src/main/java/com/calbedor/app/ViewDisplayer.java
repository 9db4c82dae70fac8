package com.calbedor.app;

import com.calbedor.types.ContentOptions;

public class ViewDisplayer {
	/**
	 * The body is empty, so any argument, null included, is ignored.
	 */
	public static void show(ContentOptions contentOption) {
	}
}
