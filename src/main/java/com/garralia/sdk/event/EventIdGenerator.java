/*
 * Hands out increasing integer ids starting at 1; getAndIncrement gives concurrent callers
 * distinct values.
 */
package com.garralia.sdk.event;

import java.util.concurrent.atomic.AtomicInteger;

public final class EventIdGenerator {
    static AtomicInteger counter = new AtomicInteger(1);

    public static int next() {
        return counter.getAndIncrement();
    }
}
