/*
 * Downloads one file over HTTP on its own thread and reports to a Callback. A retry loop calls
 * fetch, which streams the body to disk and reports percent progress. The loop then checks the MD5
 * when one is set, swaps ".tmp" for ".apk" in the name, and ends with onFile and onFinish. If
 * every attempt fails, it ends with onMessage and onClose. DownloadRequestBuilder holds the same
 * settings before a request is made. The Manager lets only one thread start per Manager.
 */
package com.garralia.sdk.download.progress;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One file download: the URL, where the file goes and who hears of it. {@link Manager#start} runs it
 * on a background thread, trying again up to {@link #retryCount} times. The file is written under
 * {@link #fileName} and then handed to {@link Callback#onFile} with the ".tmp" in its name turned
 * back into ".apk".
 */
public final class DownloadRequest {
    public String tag = "";
    public String url;
    public String fileName;
    public String directory;
    public String description;
    public String md5;
    public boolean wifiOnly;
    public int priority;
    public int retryCount;
    public int threads = 1;
    public ProgressNotifier notifier;
    public Callback callback = Callback.NOOP;
    public final Map<String, String> headers = new HashMap<>();
    public final Manager manager = new Manager();

    public static final class Manager {
        public final AtomicBoolean started = new AtomicBoolean();

        public void start(final DownloadRequest request) {
            // Only the first call on a given Manager starts a thread; later calls return at once,
            // even when they pass another request.
            if (!started.compareAndSet(false, true)) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    request.run();
                }
            }, "stt-download").start();
        }
    }

    void run() {
        callback.onReady();
        Exception last = null;
        // The loop makes retryCount + 1 attempts, and at least one if retryCount is negative; for
        // example, retryCount 2 gives attempts 0, 1 and 2.
        for (int attempt = 0; attempt <= Math.max(0, retryCount); attempt++) {
            try {
                File file = fetch();
                // An MD5 mismatch deletes the file and throws, so it counts as a failed attempt
                // and the next attempt downloads the file again.
                if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(Md5Hasher.md5Hex(file))) {
                    file.delete();
                    throw new IOException("MD5 mismatch for " + fileName);
                }
                // String.replace swaps every ".tmp" in the name. If the rename fails, the callback
                // still gets the file under its first name.
                File done = new File(file.getParentFile(), file.getName().replace(".tmp", ".apk"));
                if (!file.renameTo(done)) {
                    done = file;
                }
                callback.onFile(done);
                callback.onFinish();
                return;
            } catch (Exception e) {
                last = e;
            }
        }
        // Only the last attempt's exception reaches the callback, as text.
        callback.onMessage(-1, String.valueOf(last));
        callback.onClose();
    }

    private File fetch() throws Exception {
        File dir = new File(directory);
        dir.mkdirs();
        File file = new File(dir, fileName);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Headers must be set before getContentLengthLong, because that call connects and the
            // connection then takes no more request properties.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            long total = connection.getContentLengthLong();
            long read = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16384];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    read += n;
                    // Progress is reported only when the server sends a length. For example, 8192
                    // of 16384 bytes reports 50.
                    if (total > 0) {
                        callback.onProgress((int) (read * 100 / total), read, total);
                    }
                }
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The settings of a download before it is made.
     */
    public static final class DownloadRequestBuilder {
        public String tag;
        public String url;
        public String fileName;
        public String directory;
        public String description;
        public String md5;
        public boolean wifiOnly;
        public int priority;
        public int retryCount;
        public int threads = 1;
        public ProgressNotifier notifier;
        public Callback callback = Callback.NOOP;
        public final Map<String, String> headers = new HashMap<>();

        public DownloadRequestBuilder(Context context) {
        }
    }
}
