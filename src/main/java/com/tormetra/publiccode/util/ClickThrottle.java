/*
 * Rate-limits clicks across the app with one shared timestamp; a click passes when at least one
 * second has passed since the last accepted click.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

public class ClickThrottle {
	private static long lastClickTime;

	public static boolean shouldAllowClick(Context mContext) {
		boolean result = false;
		try {
			//两次点击按钮之间的点击间隔不能少于1000毫秒
			long MIN_CLICK_DELAY_TIME = 1000;
			long currentTime = System.currentTimeMillis();
			long timeD = currentTime - lastClickTime;
			// A negative gap means the clock moved back, so the click passes and resets the
			// timestamp. Rejected clicks never move it.
			if (timeD >= MIN_CLICK_DELAY_TIME || timeD < 0) {
				result = true;
				lastClickTime = currentTime;
			}
		} catch (Exception E) {
			E.printStackTrace();
		}
		return result;
	}
}
