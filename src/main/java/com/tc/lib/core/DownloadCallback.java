package com.tc.lib.core;

import com.tc.lib.entity.DownloadEntity;

/**
 * Download lifecycle events, as DownloadManager2 reports them. Each has an empty default, so a
 * listener overrides only the events it acts on.
 */
public interface DownloadCallback {
	default void onStart(DownloadEntity entity) {}
	default void onPause(DownloadEntity entity) {}
	default void onProgress(DownloadEntity entity) {}
	default void onResume(DownloadEntity entity) {}
	default void onComplete(DownloadEntity entity) {}
	default void onDelete(DownloadEntity entity) {}
	default void onFail(DownloadEntity entity, String message) {}
	default void onAllFinished() {}
	default void onQueued(DownloadEntity entity) {}
}
