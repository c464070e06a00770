package com.garralia.sdk.ad.click;

/**
 * A step of the click check that a view provider runs. {@link #passing} lets everything through,
 * {@link #throwing} marks a step that is not set; {@link #factory} wraps a step for a controller.
 */
public interface RequestHandler {
    RequestHandler passing = new RequestHandler() {
    };
    RequestHandler throwing = new RequestHandler() {
    };
    Factory factory = new Factory() {
        @Override
        public RequestHandler create(RequestHandler handler) {
            return handler == null ? passing : handler;
        }
    };

    interface Factory {
        RequestHandler create(RequestHandler handler);
    }
}
