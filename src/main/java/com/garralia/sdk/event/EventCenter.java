/*
 * Static front end to EventDispatcher. subscribe registers one listener for each action in an
 * EventParams and creates the action's group on first use. unsubscribe hands removal to the
 * dispatcher, and post dispatches an event and reports whether a group accepted it.
 */
package com.garralia.sdk.event;

public final class EventCenter {

    public static void subscribe(EventParams params, EventListener listener) {
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        // Null or empty params return silently before the listener is checked, so a null listener
        // with no actions does not throw.
        if (params == null || params.isEmpty()) {
            return;
        }
        if (listener == null) {
            throw new RuntimeException("listnulll");
        }
        for (int i = 0; i < params.size(); i++) {
            String action = params.get(i);
            // The monitor removeListener holds, so an unsubscribe cannot drop the group meanwhile.
            synchronized (dispatcher) {
                EventDispatcher.EventTask group = dispatcher.subscribers.get(action);
                if (group == null) {
                    group = dispatcher.new EventTask();
                    dispatcher.subscribers.put(action, group);
                }

                group.addListener(listener);
            }
        }
    }

    public static void unsubscribe(EventParams params, EventListener listener) {
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        dispatcher.removeListener(params, listener);
    }

    /**
     * Returns false for a blocked dispatch or an action with no subscribers. It also returns false
     * for any exception, including the empty-action error, which is printed instead of rethrown.
     */
    public static boolean post(Event event) {
        try {
            return EventDispatcher.getInstance().dispatch(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
