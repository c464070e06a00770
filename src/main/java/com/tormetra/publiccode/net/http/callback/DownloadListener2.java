/*
 * Download callbacks, called off the main thread: progress is a percentage, completion gets the
 * absolute path, errors a short text.
 */
package com.tormetra.publiccode.net.http.callback;

public interface DownloadListener2 {
    void onStart();
    /**
     * 下载进度
     */
     void onProgress(int currentLength);
    /**
     * 下载完成
     */
     void onComplete(String path);
    /**
     * 下载失败
     */
     void onError(String error);
}
