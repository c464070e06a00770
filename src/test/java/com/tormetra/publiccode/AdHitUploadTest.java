/*
 * Checks ad-hit reporting end to end: hits recorded through AdHitReporter go to the server as one
 * abpjson POST, and the page and rule tables read back through CaptchaManager's DAO end up empty
 * afterwards. server and context come from StubServerTest, and because the upload finishes
 * asynchronously, each check polls with CoreTestSupport.waitFor, which idles the main looper
 * between tries.
 */
package com.tormetra.publiccode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormetra.publiccode.util.AdHitReporter;
import com.tormetra.publiccode.util.CaptchaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdHitUploadTest extends StubServerTest {

    @Test
    public void recordedHitsAreSentAndTheTablesCleared() throws Exception {
        AdHitReporter reporter = AdHitReporter.getInstance(context);
        // Two identical type-1 hits with the same md5 are expected to merge into one entry with
        // hitcount 2. The type-2 hit has a null block URL and is counted under "css" by its
        // selector ".banner".
        reporter.recordAdHit("http://page.example/a", "md5-1", "http://ads.example/x.js", 1);
        reporter.recordAdHit("http://page.example/a", "md5-1", "http://ads.example/x.js", 1);
        reporter.recordAdHit("http://page.example/a", ".banner", null, 2);
        reporter.reportAdHits("com.solsatra.qpbrowser");

        // Exactly one request is awaited, so the three hits must be batched into a single upload
        // rather than sent one by one.
        CoreTestSupport.waitFor(() -> server.requests("/service/addabphitlog").size() == 1);
        String json = server.requests("/service/addabphitlog").get(0).param("abpjson");
        assertTrue(json, json.startsWith("[{\"appid\":24,\"url\":\"http://page.example/a\""));
        assertTrue(json, json.contains("{\"md5\":\"md5-1\",\"hitcount\":2,\"blockurl\":\"http://ads.example/x.js\"}"));
        assertTrue(json, json.contains("\"css\":{\".banner\":1}"));
        // The emptying is polled rather than checked at once, since it is not expected to happen
        // before the request is answered.
        CoreTestSupport.waitFor(() -> CaptchaManager.getDao(context).getPageUrls().isEmpty());
        assertEquals(0, CaptchaManager.getDao(context).getUrlRules("http://page.example/a").size());
    }
}
