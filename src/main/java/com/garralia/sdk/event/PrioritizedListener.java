/*
 * Listener with a priority; the dispatcher calls listeners with higher values first.
 */
package com.garralia.sdk.event;

public interface PrioritizedListener extends EventListener {
    int getPriority();
}
