package com.garralia.sdk.service;

import com.garralia.sdk.event.EventParams;

/**
 * The event names each kind of ad handler subscribes to. The constants are shared: copy one before
 * adding to it; the factory methods give fresh lists.
 */
public final class AdEvents {
    public static final String FEED_LIST = "feed_list";
    public static final String BANNER = "banner";

    /**
     * What a dispatcher passes on to the app's listener.
     */
    public static final EventParams DEFAULT_EVENTS = AdProviderFactory.createDefault();
    /**
     * What a list load adds.
     */
    public static final EventParams LIST_EVENTS = new EventParams().add("loaded");
    /**
     * What a network adapter reports to the server.
     */
    public static final EventParams DEFAULT = AdProviderFactory.createDefault();
    /**
     * What a native adapter adds.
     */
    public static final EventParams NATIVE = new EventParams().add("loaded");

    private AdEvents() {
    }

    public static final class AdProviderFactory {
        private AdProviderFactory() {
        }

        /**
         * request, click, error, show, exposure and dismiss.
         */
        public static EventParams createDefault() {
            return new EventParams().add("request").add("click").add("error").add("show")
                    .add("exposure").add("dismiss");
        }

        /**
         * The default events, plus "loaded" for a feed list.
         */
        public static EventParams createFor(String key) {
            EventParams params = createDefault();
            if (FEED_LIST.equals(key)) {
                params.add("loaded");
            }
            return params;
        }
    }
}
