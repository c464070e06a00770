/*
 * Extends Recyclable with a query for whether the resource has already been recycled.
 */
package com.garralia.sdk.recycle;

import com.garralia.sdk.common.base.Recyclable;

public interface RecyclableResource extends Recyclable {
    boolean isRecycled();
}
