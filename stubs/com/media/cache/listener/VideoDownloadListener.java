// Stand-in for the video downloader library, which no registry serves: written from the app's callers.
package com.media.cache.listener;

import com.media.cache.model.VideoTaskItem;

/** Task events; VideoDownloadManager delivers them on the Android main thread. */
public interface VideoDownloadListener {
    void onDownloadDefault(VideoTaskItem item);
    void onDownloadPending(VideoTaskItem item);
    void onDownloadPrepare(VideoTaskItem item);
    void onDownloadStart(VideoTaskItem item);
    void onDownloadProxyReady(VideoTaskItem item);
    void onDownloadProgress(VideoTaskItem item);
    void onDownloadPause(VideoTaskItem item);
    void onDownloadError(VideoTaskItem item);
    void onDownloadSuccess(VideoTaskItem item);
    void onDownloadDeleted(VideoTaskItem item);
    void onDownloadDeletedAll(VideoTaskItem item);
    void onDownloadProxyForbidden(VideoTaskItem item);
}
