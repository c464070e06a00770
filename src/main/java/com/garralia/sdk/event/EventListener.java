/*
 * Callback for delivered events; NO_OP ignores every event and returns false, and the dispatcher
 * does not read the return value.
 */
package com.garralia.sdk.event;

public interface EventListener {
    boolean onEvent(final Event event);

    EventListener NO_OP = new EventListener() {
        @Override
        public final boolean onEvent(Event event) {
            return false;
        }
    };
}
