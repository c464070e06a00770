/*
 * Feeds two server config objects through DeviceUtils.applyServerConfig and reads the results back
 * through ConfigPrefs and CaptchaManager. The second object carries only a nested blackdevice of
 * 0, yet the test expects it to reset values it does not name, so a later config replaces the
 * earlier one rather than merging with it.
 */
package com.tormetra.publiccode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tormetra.publiccode.util.CaptchaManager;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appliedConfigIsReadBack() throws Exception {
        // The useractionconfig value is itself JSON held as a string, so its quotes are escaped
        // twice: once for the inner JSON text and once for the Java literal.
        DeviceUtils.applyServerConfig(context, new JSONObject("{\"splashconfig2\":\"1,0\",\"recorduseraction\":\"1\","
                + "\"splash2Interval\":9,\"feedbackurl\":\"https://fb.example/\","
                + "\"useractionconfig\":\"{\\\"checkuseraction\\\":1,\\\"blackdevice\\\":1,\\\"blackkeyword\\\":[\\\"loan\\\"]}\"}"));
        // The comma list "1,0" is expected back split into its two parts.
        assertArrayEquals(new String[]{"1", "0"}, ConfigPrefs.getSplashAdConfig2(context));
        assertEquals(9, ConfigPrefs.getSplash2Interval(context));
        assertEquals("https://fb.example/", ConfigPrefs.getFeedbackUrl(context));
        assertTrue(ConfigPrefs.isRecordUserActionOn(context));
        assertTrue(ConfigPrefs.isWyBlack(context));
        assertEquals("loan", CaptchaManager.getBlackKeywords(context).getString(0));

        // a later config clears the black flag and switches recording off
        DeviceUtils.applyServerConfig(context, new JSONObject("{\"useractionconfig\":\"{\\\"blackdevice\\\":0}\"}"));
        assertFalse(ConfigPrefs.isWyBlack(context));
        assertFalse(ConfigPrefs.isRecordUserActionOn(context));
        assertEquals(5, ConfigPrefs.getSplash2Interval(context));
    }
}
