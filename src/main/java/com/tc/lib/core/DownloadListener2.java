package com.tc.lib.core;

import com.tc.lib.entity.DownloadEntity;

/**
 * Per-download state and progress events, each given the affected DownloadEntity.
 */
public interface DownloadListener2 {
    void onDownloadStart(DownloadEntity downloadEntity);
    void onDownloadPause(DownloadEntity downloadEntity);
    void onDownloadStop(DownloadEntity downloadEntity);
    void onDownloadResume(DownloadEntity downloadEntity);
    void onDownloadProgress(DownloadEntity downloadEntity);
    void onDownloadError(DownloadEntity downloadEntity);
    void onDownloadDone(DownloadEntity downloadEntity);

}
