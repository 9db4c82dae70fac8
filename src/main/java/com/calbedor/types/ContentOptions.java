package com.calbedor.types;

/**
 * How a list channel shows its content.
 */
public class ContentOptions {
	public enum Type {
		Document, Picture, Grid
	}

	private final Type type;

	public ContentOptions(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
