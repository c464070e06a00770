/*
 * Download lifecycle listener. Unlike DownloadCallback, each of its seven methods must be
 * implemented, and onFail receives no message.
 */
package com.tc.lib.core;

import com.tc.lib.entity.DownloadEntity;

public interface DownloadListener2 {
    void onStart(DownloadEntity downloadEntity);
    void onPause(DownloadEntity downloadEntity);
    void onDelete(DownloadEntity downloadEntity);
    void onResume(DownloadEntity downloadEntity);
    void onProgress(DownloadEntity downloadEntity);
    void onFail(DownloadEntity downloadEntity);
    void onComplete(DownloadEntity downloadEntity);

}
