/*
 * Callback that receives an int progress value from the code reporting it.
 */
package com.tormetra.publiccode.event;

/**
 * 进度监听
 */
public interface ProgressListener {
    void onProgress(int progress);
}
