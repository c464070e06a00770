package com.garralia.sdk.ui.view;

/**
 * Hears that a view has been drawn.
 */
public interface DrawListener {
    void onDrawn();
}
