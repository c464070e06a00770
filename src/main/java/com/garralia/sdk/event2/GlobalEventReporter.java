/*
 * Singleton listener that turns global events into reports. Each event's action becomes the report
 * action, and its parameter becomes the error message through EventBuilder.ofCode.
 */
package com.garralia.sdk.event2;

import com.garralia.sdk.event.Event;
import com.garralia.sdk.event.EventIdGenerator;
import com.garralia.sdk.event.PrioritizedListener;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.event.builder.EventBuilder;

public final class GlobalEventReporter implements PrioritizedListener {

    static GlobalEventReporter INSTANCE = new GlobalEventReporter();

    private GlobalEventReporter() {
    }

    public static GlobalEventReporter getInstance() {
        return INSTANCE;
    }

    @Override
    public final int getPriority() {
        // Takes a new id on each call, so the priority drops over time; if next() returns 5, the
        // priority is 995.
        return 1000 - EventIdGenerator.next();
    }

    @Override
    public final boolean onEvent(Event event) {
        String eventId = event.action;
        // The event parameter must be a String or null, or this cast throws.
        String message = (String) event.getParam();
        Logger.debug("GlobalEventReporter", "handle global eventAction = "+eventId+" , message = "+message);
        EventBuilder.ofCode(message, eventId).report();
        return true;
    }

}
