package com.jeffmony.async.callback;

/** Stand-in for the async library's completion callback: null on success. */
public interface CompletedCallback {
    void onCompleted(Exception ex);
}
