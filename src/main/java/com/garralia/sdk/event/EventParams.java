/*
 * Ordered list of action strings, used to subscribe or unsubscribe a listener for several actions
 * at once. add and addAll append in place and return this for chaining, and they keep duplicates.
 * copy and clone return a new list holding the same actions.
 */
package com.garralia.sdk.event;

import java.util.ArrayList;
import java.util.List;

public final class EventParams {
    final List<String> keys = new ArrayList<>();

    public final boolean isEmpty() {
        return this.keys.isEmpty();
    }

    public final int size() {
        return this.keys.size();
    }

    public final EventParams add(String eventAction) {
        this.keys.add(eventAction);
        return this;
    }

    public final String get(int idx) {
        return this.keys.get(idx);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public final EventParams copy() {
        EventParams obj = new EventParams();
        obj.keys.addAll(this.keys);
        return obj;
    }

    /**
     * Throws NullPointerException if eventOptions is null.
     */
    public final EventParams addAll(EventParams eventOptions) {
        this.keys.addAll(eventOptions.keys);
        return this;
    }
}
