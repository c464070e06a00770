/*
 * Robolectric tests for batched analytics uploads and the channel check, run with the server and
 * context inherited from StubServerTest. News actions and recommendation events are buffered in
 * static lists and sent as a jsondata JSON array; the tests clear those lists by reflection first
 * because statics survive between tests. The recommendation test stops and restarts the stub to
 * show that a failed upload keeps its events. The channel test rewrites the package's meta-data
 * and installs it again.
 */
package com.tormetra.publiccode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.report.DataReporter;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.MyCompanyDataReportUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.OkHttpClient;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest extends StubServerTest {

    /** The buffers are statics that outlive a test. */
    private static List<?> buffer(Class<?> type, String name) {
        // Casts the static to List<?>; callers only clear it or check whether it is empty.
        return (List<?>) staticValue(type, name);
    }

    private static Object staticValue(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field becomes an AssertionError, so the test fails with the
            // reflective cause.
            throw new AssertionError(e);
        }
    }

    /**
     * Turns each item of the jsondata array into "first second" built from the two given keys. The
     * TreeSet ignores order and merges duplicates, so duplicate sends must be caught by checking
     * the array length.
     */
    private static Set<String> sent(StubServer.Recorded request, String... keys) throws Exception {
        Set<String> out = new TreeSet<>();
        JSONArray items = new JSONArray(request.param("jsondata"));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            out.add(item.getString(keys[0]) + " " + item.getString(keys[1]));
        }
        return out;
    }

    @Test
    public void newsActionsAreSentOncePerNewsAndAction() throws Exception {
        buffer(MyCompanyDataReportUtil.class, "mList").clear();
        // Set here so the test does not depend on whatever value earlier code left in the static
        // flag.
        MyCompanyDataReportUtil.isStartAddReportItem = true;
        // These five adds hold three distinct pairs (n2 show, n1 show, n1 click); the repeats of
        // n1 show and n2 show must be dropped.
        MyCompanyDataReportUtil.addNeedReportNewsForMyCompany("0", "n2", "show", "0");
        MyCompanyDataReportUtil.addNeedReportNewsForMyCompany("0", "n1", "show", "0");
        MyCompanyDataReportUtil.addNeedReportNewsForMyCompany("0", "n1", "click", "0");
        MyCompanyDataReportUtil.addNeedReportNewsForMyCompany("0", "n1", "show", "0");
        MyCompanyDataReportUtil.addNeedReportNewsForMyCompany("0", "n2", "show", "0");
        // not kept: the video channel, video rows, no id
        MyCompanyDataReportUtil.addNeedReportNewsForMyCompany("38", "n3", "show", "0");
        MyCompanyDataReportUtil.addNeedReportNewsForMyCompany("0", "n4", "show", "1");
        MyCompanyDataReportUtil.addNeedReportNewsForMyCompany("0", "", "show", "0");
        MyCompanyDataReportUtil.trackShow(context);

        CoreTestSupport.waitFor(() -> server.requests("/service/addnewsaction_v3").size() == 1);
        StubServer.Recorded request = server.requests("/service/addnewsaction_v3").get(0);
        // A length of 3 proves that no duplicate went out, which the set comparison alone could
        // not show.
        assertEquals(3, new JSONArray(request.param("jsondata")).length());
        assertEquals(Set.of("n1 click", "n1 show", "n2 show"), sent(request, "newsId", "action"));
        assertEquals(DeviceUtils.getDeviceId2(context), request.param("deviceid"));
        // code 1 empties the buffer
        CoreTestSupport.waitFor(() -> buffer(MyCompanyDataReportUtil.class, "mList").isEmpty());
    }

    @Test
    public void recommendationEventsStayQueuedUntilTheServerTakesThem() throws Exception {
        buffer(DataReporter.class, "events").clear();
        // Two events queued before one upload travel in a single request.
        DataReporter.reportEvent(context, "1_d0-1", "rec_show", "req-0-1", 0, 0);
        DataReporter.reportEvent(context, "1_d0-2", "rec_click", "req-0-2", 1, 0);
        DataReporter.upload(context);
        CoreTestSupport.waitFor(() -> server.requests("/service/addrecaction").size() == 1);
        assertEquals(Set.of("1_d0-1 rec_show", "1_d0-2 rec_click"),
                sent(server.requests("/service/addrecaction").get(0), "itemid", "action"));
        // The buffer empties only once the successful response has been handled.
        CoreTestSupport.waitFor(() -> buffer(DataReporter.class, "events").isEmpty());

        // Unreachable server: the event is kept and goes with the next upload
        server.stop();
        DataReporter.reportEvent(context, "1_d0-3", "rec_show", "req-0-3", 2, 0);
        DataReporter.upload(context);
        // The shared OkHttp client from HttpClient; once it has no running calls, the failed
        // request has finished.
        OkHttpClient client = (OkHttpClient) staticValue(HttpClient.class, "okHttpClient");
        CoreTestSupport.waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();   // its failure callback
        // The new stub may listen on a different port, so the stored base URL is updated before
        // the next upload.
        server = StubServer.start();
        ConfigPrefs.putConfigString(context, "serverbaseurl", server.baseUrl());
        DataReporter.reportEvent(context, "1_d0-4", "rec_click", "req-0-4", 3, 0);
        DataReporter.upload(context);
        CoreTestSupport.waitFor(() -> server.requests("/service/addrecaction").size() == 1);
        // The second request carries the event queued during the failure plus the new one, and not
        // the two already accepted.
        assertEquals(Set.of("1_d0-3 rec_show", "1_d0-4 rec_click"),
                sent(server.requests("/service/addrecaction").get(0), "itemid", "action"));
    }

    @Test
    public void onlyAHuaweiChannelIsHuawei() throws Exception {
        // The test manifest names no channel
        assertFalse(DeviceUtils.isHuaweiChannel(context));
        // The package's own info gets a channel meta-data value and is installed again after each
        // change so the package manager returns it; a different value is rejected and the matching
        // one accepted.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("UMENG_CHANNEL", "oppo");
        shadowOf(context.getPackageManager()).installPackage(info);
        assertFalse(DeviceUtils.isHuaweiChannel(context));
        info.applicationInfo.metaData.putString("UMENG_CHANNEL", "huawei");
        shadowOf(context.getPackageManager()).installPackage(info);
        assertTrue(DeviceUtils.isHuaweiChannel(context));
    }
}
