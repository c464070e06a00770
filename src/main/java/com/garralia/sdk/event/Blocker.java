/*
 * Lets the dispatcher ask whether event delivery is currently suspended.
 */
package com.garralia.sdk.event;

public interface Blocker {
    boolean isBlocked();
}
