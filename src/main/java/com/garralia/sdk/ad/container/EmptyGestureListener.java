package com.garralia.sdk.ad.container;

import android.view.GestureDetector;

/**
 * A gesture listener that handles nothing, for subclasses to pick from.
 */
public class EmptyGestureListener extends GestureDetector.SimpleOnGestureListener {
}
