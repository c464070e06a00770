// Stand-in for the video downloader library, which no registry serves: written from the app's callers.
package com.media.cache;

import java.io.File;

/** Settings made by VideoDownloadManager.Build#buildConfig and applied by initConfig. */
public class VideoDownloadConfig {
    final File cacheRoot;
    final int concurrentCount;
    final int readTimeout;
    final int connTimeout;
    final boolean ignoreAllCertErrors;
    final boolean urlRedirect;

    VideoDownloadConfig(File cacheRoot, int concurrentCount, int readTimeout, int connTimeout,
                        boolean ignoreAllCertErrors, boolean urlRedirect) {
        this.cacheRoot = cacheRoot;
        this.concurrentCount = Math.max(1, concurrentCount);
        this.readTimeout = readTimeout;
        this.connTimeout = connTimeout;
        this.ignoreAllCertErrors = ignoreAllCertErrors;
        this.urlRedirect = urlRedirect;
    }
}
