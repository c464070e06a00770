/*
 * Drives CaptchaManager's user-action check with checkuseraction on and the searchclickconfig
 * shown. Reaching the limit posts a record to /wyservice/wyverifycodedatarecord and opens the
 * captcha. A check that is closed without being passed stays in the DAO and can be shown again
 * through showCaptchaDialog. setUp runs before each test and resets the static captchaShowing flag
 * and the config JSON, since both outlive a single test.
 */
package com.tormetra.publiccode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tormetra.publiccode.util.CaptchaManager;
import com.tormetra.publiccode.util.ConfigPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CaptchaTest extends StubServerTest {

    @Before
    public void setUp() throws Exception {
        // The flag is static, so it is reset here to keep a value left by an earlier test from
        // carrying over.
        CaptchaManager.captchaShowing = false;
        ConfigPrefs.setWyConfigJson(context, "{\"checkuseraction\":1,\"searchclickconfig\":[2,5,9]}");
    }

    @Test
    public void actionsOverTheLimitOpenTheCaptchaAndAPendingOneIsOfferedAtLaunch() throws Exception {
        // A single type-1 action stays under the limit, so no record is posted yet.
        CaptchaManager.recordUserAction(context, 1);
        assertEquals(0, server.requests("/wyservice/wyverifycodedatarecord").size());

        CaptchaManager.recordUserAction(context, 1);   // 2 clicks in the last hour: limit 2
        CoreTestSupport.waitFor(() -> server.requests("/wyservice/wyverifycodedatarecord").size() == 1);
        StubServer.Recorded record = server.requests("/wyservice/wyverifycodedatarecord").get(0);
        // The record carries checkType 1, checkTime 1 and checkCount 2. These are the same three
        // values the DAO later returns as the pending check.
        assertEquals("1", record.param("checkType"));
        assertEquals("1", record.param("checkTime"));
        assertEquals("2", record.param("checkCount"));
        CoreTestSupport.waitFor(() -> !CaptchaManager.captchaShowing);   // closed, not passed

        // the unfinished check is kept, and the launch offers it again
        int[] pending = CaptchaManager.getDao(context).getUncompleteVerify();
        assertArrayEquals(new int[]{1, 1, 2}, pending);
        AtomicReference<String> launch = new AtomicReference<>();
        // Reopens the pending check with its three stored values. launch::set receives the
        // dialog's result, and the server's second record shows that reopening posts again.
        CaptchaManager.showCaptchaDialog(context, pending[0], pending[1], pending[2], launch::set);
        CoreTestSupport.waitFor(() -> launch.get() != null);
        assertEquals(2, server.requests("/wyservice/wyverifycodedatarecord").size());
        assertFalse(ConfigPrefs.isWyBlack(context));
    }

    @Test
    public void otherActionTypesAndASwitchedOffCheckNeverOpenIt() throws Exception {
        // Type-7 actions are not counted: three of them, over the limit of 2, post nothing.
        for (int i = 0; i < 3; i++) CaptchaManager.recordUserAction(context, 7);
        // With checkuseraction switched to 0, the three type-1 actions that follow also open
        // nothing.
        ConfigPrefs.setWyConfigJson(context, "{\"checkuseraction\":0,\"searchclickconfig\":[2,5,9]}");
        for (int i = 0; i < 3; i++) CaptchaManager.recordUserAction(context, 1);
        CoreTestSupport.waitFor(() -> true);
        assertEquals(0, server.requests("/wyservice/wyverifycodedatarecord").size());
        // No unfinished check is stored either.
        assertEquals(0, CaptchaManager.getDao(context).getUncompleteVerify().length);
    }
}
