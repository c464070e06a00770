package com.garralia.sdk.ad.click;

import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.helper.TagStore;
import com.garralia.sdk.view.ad2.AdSlot2;

/**
 * Decides whether a click or an exposure counts. It screens no clicks, so only a missing
 * response or a recycled slot is held back.
 */
public final class AdGate {
    private AdGate() {
    }

    /**
     * True when events of the response must not be passed on: it is missing.
     */
    public static boolean isErrorCodeFatal(AdResponse response) {
        return response == null;
    }

    /**
     * Whether a click on the slot counts.
     */
    public static boolean isCombinedAllowed(AdSlot2 slot) {
        return slot != null && !slot.isRecycled();
    }

    /**
     * The click flags of the slot, for the report; always none.
     */
    public static String getFlagString(AdSlot2 slot) {
        return "";
    }

    /**
     * How many times the request's ad was clicked, as tagged on the request; 1 when untagged.
     */
    public static int getClickTimes(AdRequest request) {
        String count = TagStore.getString(request, "clkt", "1");
        try {
            return Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
