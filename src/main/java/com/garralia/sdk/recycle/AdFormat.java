package com.garralia.sdk.recycle;

/**
 * A step in an activity's life: what happened and how far it got.
 */
public final class AdFormat {
    public final Event event;
    public final Phase phase;

    public AdFormat(Event event, Phase phase) {
        this.event = event;
        this.phase = phase;
    }

    public enum Event {
        OPEN, SHOW, HIDE, CLOSE
    }

    public enum Phase {
        START, COMPLETE
    }
}
