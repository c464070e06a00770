package com.garralia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.event.Event;
import com.garralia.sdk.event.EventCenter;
import com.garralia.sdk.event.EventParams;
import com.garralia.sdk.event.PrioritizedListener;
import com.garralia.sdk.event.builder.EventBuilder;
import com.garralia.sdk.interfaces.STTAdError;
import com.tormetra.publiccode.CoreTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class EventPipelineTest {

    static PrioritizedListener named(String name, int priority, List<String> heard) {
        return new PrioritizedListener() {
            @Override public int getPriority() { return priority; }
            @Override public boolean onEvent(Event event) { heard.add(name + ":" + event.action); return true; }
        };
    }

    @Test
    public void postedEventsReachTheirSubscribersByPriorityUntilTheyUnsubscribe() {
        List<String> heard = new CopyOnWriteArrayList<>();
        PrioritizedListener low = named("low", 1, heard);
        PrioritizedListener high = named("high", 9, heard);
        EventParams actions = new EventParams().add("pipe_a").add("pipe_b");
        EventCenter.subscribe(actions, low);
        EventCenter.subscribe(actions, high);

        assertTrue(EventCenter.post(Event.obtain("pipe_a", "x")));
        assertEquals(List.of("high:pipe_a", "low:pipe_a"), heard);
        assertFalse("nobody listens to it", EventCenter.post(Event.obtain("pipe_c", "x")));

        EventCenter.unsubscribe(actions, low);
        heard.clear();
        EventCenter.post(Event.obtain("pipe_b", "x"));
        assertEquals(List.of("high:pipe_b"), heard);
        EventCenter.unsubscribe(actions, high);
        assertFalse(EventCenter.post(Event.obtain("pipe_b", "x")));
    }

    @Test
    public void aReportedErrorIsSentToTheServersEventAddressWithItsAdAndCode() throws Exception {
        SdkTestSupport.Server server = new SdkTestSupport.Server();
        try {
            SdkTestSupport.init(RuntimeEnvironment.getApplication(), server.url());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AdRequest request = new AdRequest.Builder(activity).setCodeId("code-9").build2();

            EventBuilder.ofErrorRequest(new STTAdError(42, "boom"), "error", AdResponse.fromRequest(request))
                    .withInt("rsn", 7).report();

            CoreTestSupport.waitFor(() -> server.bodies.size() == 1);
            assertEquals("/g", server.paths.get(0));
            JSONObject sent = new JSONObject(server.bodies.get(0));
            assertEquals("error", sent.getString("act"));
            assertEquals("code-9", sent.getString("clid"));
            assertEquals(request.requestId, sent.getString("rtid"));
            assertEquals(42, sent.getInt("ercd"));
            assertEquals("boom", sent.getString("msge"));
            assertEquals("7", sent.getString("rsn"));
        } finally {
            server.stop();
        }
    }
}
