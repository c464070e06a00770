package com.tc.lib.core;

import com.tc.lib.entity.DownloadEntity;

/**
 * Download lifecycle events. DownloadService leaves waiting, cancelled, cleared and installed as
 * no-ops.
 */
public interface DownloadCallback {
	void onDownloadAdded(DownloadEntity entity);
	void onDownloadPaused(DownloadEntity entity);
	void onDownloadFailed(DownloadEntity entity);
	void onDownloadResumed(DownloadEntity entity);
	void onDownloadFinished(DownloadEntity entity);
	void onDownloadsCleared();
	void onDownloadWaiting(DownloadEntity entity);
	void onDownloadCancelled(DownloadEntity entity);
	void onDownloadInstalled(DownloadEntity entity, String packgeName);
}
