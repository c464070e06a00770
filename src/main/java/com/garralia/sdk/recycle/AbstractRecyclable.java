/*
 * Base for recyclable resources that keeps a volatile recycled flag, so a recycle on one thread is
 * seen by isRecycled on others; recycle logs the concrete class name, sets the flag and always
 * returns true.
 */
package com.garralia.sdk.recycle;

import com.garralia.sdk.log.Logger;

public abstract class AbstractRecyclable implements RecyclableResource {

    public volatile boolean isRecycled;

    public AbstractRecyclable() {
        isRecycled = false;
    }

    @Override
    public boolean isRecycled() {
        return isRecycled;
    }

    @Override
    public boolean recycle() {
        Logger.debug("abcrcycler", getClass().getName() + " rcycleetr");
        isRecycled = true;
        return true;
    }
}
