package com.jeffmony.async;

import com.jeffmony.async.callback.CompletedCallback;

/**
 * Stand-in for the async library's data source (not served under this package): it hands on data
 * as it comes, then reports the end.
 */
public interface DataEmitter {

    interface DataCallback {
        void onDataAvailable(DataEmitter emitter, ByteBufferList bb);
    }

    void setDataCallback(DataCallback callback);

    void setEndCallback(CompletedCallback callback);

    /** The charset the data is declared in, or null. */
    String charset();
}
