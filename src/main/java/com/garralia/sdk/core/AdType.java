/*
 * Fixed ad type constants, each with a numeric code and a name; the private constructor limits
 * instances to these nine.
 */
package com.garralia.sdk.core;

public final class AdType {
	public static final AdType BANNER = new AdType(1, "banner");
	public static final AdType SPLASH = new AdType(2, "splash");
	public static final AdType INTERSTITIAL = new AdType(3, "interstitial");
	public static final AdType INFORMATION_FLOW = new AdType(4, "informationFlow");
	public static final AdType REWARD_VIDEO = new AdType(5, "reward_video");
	public static final AdType REWARD_VIDEO_DOWNLOAD = new AdType(6, "reward_video_download");
	public static final AdType FULL_SCREEN_VIDEO = new AdType(7, "full_screen_video");
	public static final AdType MULTI = new AdType(8, "multi");
	public static final AdType UNKNOWN = new AdType(-1, "unknow");

	private AdType(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public final int code;
	public final String name;
	/**
	 * The only mutable field, and it sits on the shared constants:
	 * AdRequest.loadFullScreenVideoWithType sets it on FULL_SCREEN_VIDEO for every request of that
	 * type.
	 */
	public int loadType;
}
