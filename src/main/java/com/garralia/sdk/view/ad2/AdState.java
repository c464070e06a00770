package com.garralia.sdk.view.ad2;

import com.garralia.sdk.recycle.AbstractRecyclable;
import com.garralia.sdk.recycle.RecyclableResource;

/**
 * What happens to a bound ad's clicks: handles an event of its slot and holds the view that
 * covers it.
 */
public interface AdState extends RecyclableResource {
    /**
     * Takes no part: handles nothing and has no view.
     */
    AdState NONE = new None();

    boolean handleEvent(AdSlot2 slot, boolean resident);

    boolean isActive();

    AbstractAdView getView();

    void reset();

    final class None extends AbstractRecyclable implements AdState {
        @Override
        public boolean handleEvent(AdSlot2 slot, boolean resident) {
            return false;
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public AbstractAdView getView() {
            return null;
        }

        @Override
        public void reset() {
        }
    }
}
