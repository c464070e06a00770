/*
 * Three fixed channel constants, each pairing a numeric code with a label; DEFAULT and SDK share
 * code 2, and the private constructor allows no other instances.
 */
package com.garralia.sdk.core;

public final class AdChannel {
	public static final AdChannel DEFAULT = new AdChannel(2, "DEFAULT");
	public static final AdChannel SDK = new AdChannel(2, "SDK");
	public static final AdChannel API = new AdChannel(1, "API");

	private final String label;
	private final int code;

	private AdChannel(int code, String label) {
		this.code = code;
		this.label = label;
	}
}
