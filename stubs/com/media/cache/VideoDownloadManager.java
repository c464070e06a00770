// Stand-in for the video downloader library, which no registry serves: written from the app's callers.
package com.media.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.media.cache.listener.VideoDownloadListener;
import com.media.cache.model.VideoTaskItem;
import com.media.cache.model.VideoTaskState;
import com.media.cache.utils.LocalProxyUtils;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.concurrent.*;

import javax.net.ssl.*;

/**
 * Downloads video URLs into {@code <downloadDir>/<computeMD5(url)>/}: a plain URL as the file "1",
 * an .m3u8 URL as its segments joined into "video.ts" plus a "localPlayList.m3u8" pointing at it.
 * Both names are what the app looks for. Listeners hear every event on the main thread.
 */
public class VideoDownloadManager {
    private static final VideoDownloadManager INSTANCE = new VideoDownloadManager();

    private final List<VideoDownloadListener> listeners = new CopyOnWriteArrayList<>();
    /** Queued or running tasks by URL. */
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private volatile VideoDownloadConfig config = new Build(null).buildConfig();
    private ExecutorService executor;
    private static SSLSocketFactory trustAllFactory;

    public static VideoDownloadManager getInstance() { return INSTANCE; }

    /** New tasks use the new settings; tasks already running finish on the old pool. */
    public synchronized void initConfig(VideoDownloadConfig config) {
        this.config = config;
        if (executor != null) executor.shutdown();
        executor = null;
    }

    public String getDownloadDir() { return config.cacheRoot.getAbsolutePath(); }

    public void addDownloadListener(VideoDownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeDownloadListener(VideoDownloadListener listener) { listeners.remove(listener); }

    /** Downloads from the beginning; does nothing while the URL is already queued or running. */
    public void startDownload(VideoTaskItem item) { start(item, false); }

    /** Like startDownload, but a plain file continues from its partial bytes (HTTP Range). */
    public void resumeDownload(VideoTaskItem item) { start(item, true); }

    public void pauseDownload(VideoTaskItem item) {
        if (item.getTaskState() == VideoTaskState.SUCCESS) return;
        Task task = stop(item.getUrl());
        item.setTaskState(VideoTaskState.PAUSE);
        report(task != null ? task.item : item, VideoTaskState.PAUSE, VideoDownloadListener::onDownloadPause);
    }

    /** Stops the task, deletes its folder and its progress, and reports onDownloadDeleted. */
    public void deleteVideoTask(VideoTaskItem item) {
        stop(item.getUrl());
        deleteRecursively(new File(config.cacheRoot, LocalProxyUtils.computeMD5(item.getUrl())));
        item.setPercent(0);
        item.setDownloadSize(0);
        report(item, VideoTaskState.DEFAULT, VideoDownloadListener::onDownloadDeleted);
    }

    private synchronized void start(VideoTaskItem item, boolean resume) {
        if (tasks.containsKey(item.getUrl())) return;
        if (!resume) {
            item.setPercent(0);
            item.setDownloadSize(0);
        }
        if (item.getFirstTimestamp() == 0) item.setFirstTimestamp(System.currentTimeMillis());
        Task task = new Task(item, resume);
        tasks.put(item.getUrl(), task);
        report(item, VideoTaskState.PENDING, VideoDownloadListener::onDownloadPending);
        if (executor == null) {
            executor = Executors.newFixedThreadPool(config.concurrentCount, runnable -> {
                Thread thread = new Thread(runnable, "video-download");
                thread.setDaemon(true);
                return thread;
            });
        }
        task.future = executor.submit(task);
    }

    private Task stop(String url) {
        Task task = tasks.remove(url);
        if (task != null) task.stop();
        return task;
    }

    private interface Event {
        void send(VideoDownloadListener listener, VideoTaskItem item);
    }

    private void report(final VideoTaskItem item, int state, final Event event) {
        item.setTaskState(state);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (VideoDownloadListener listener : listeners) event.send(listener, item);
        });
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteRecursively(child);
        file.delete();
    }

    /** One run of one task; a stopped run ends quietly without further events. */
    private final class Task implements Runnable {
        final VideoTaskItem item;
        final boolean resume;
        final VideoDownloadConfig cfg = config;
        volatile boolean stopped;
        volatile HttpURLConnection connection;
        volatile Future<?> future;
        private long startTime;
        private long startSize;
        private long lastPost;
        private int lastPercent = -1;

        Task(VideoTaskItem item, boolean resume) {
            this.item = item;
            this.resume = resume;
        }

        void stop() {
            stopped = true;
            if (future != null) future.cancel(true);
            HttpURLConnection c = connection;
            if (c != null) c.disconnect();
        }

        @Override
        public void run() {
            if (stopped) return;
            report(item, VideoTaskState.PREPARE, VideoDownloadListener::onDownloadPrepare);
            String url = item.getUrl();
            File dir = new File(cfg.cacheRoot, LocalProxyUtils.computeMD5(url));
            try {
                if (url.toLowerCase(Locale.US).split("\\?")[0].endsWith(".m3u8")) {
                    downloadPlaylist(new URL(url), dir);
                } else {
                    downloadFile(url, dir);
                }
                if (stopped) return;
                tasks.remove(url, this);
                item.setPercent(100);
                item.setDownloadTime(System.currentTimeMillis());
                report(item, VideoTaskState.SUCCESS, VideoDownloadListener::onDownloadSuccess);
            } catch (IOException | RuntimeException e) {
                if (stopped) return;
                tasks.remove(url, this);
                report(item, VideoTaskState.ERROR, VideoDownloadListener::onDownloadError);
            }
        }

        private void downloadFile(String url, File dir) throws IOException {
            File part = new File(dir, "1.download");
            long have = resume && part.exists() ? part.length() : 0;
            HttpURLConnection c = open(new URL(url), have);
            boolean append = have > 0 && c.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            long total = c.getContentLengthLong();
            if (append && total >= 0) total += have;
            started(append ? have : 0);
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part, append)) {
                copy(in, out, total);
            }
            if (!stopped && !part.renameTo(new File(dir, "1"))) throw new IOException("cannot rename " + part);
        }

        private void downloadPlaylist(URL playlist, File dir) throws IOException {
            double[] seconds = {0};
            List<URL> segments = readSegments(playlist, seconds);
            if (segments.isEmpty()) throw new IOException("no segments in " + playlist);
            started(0);
            try (OutputStream out = new FileOutputStream(new File(dir, "video.ts"))) {
                for (int i = 0; i < segments.size(); i++) {
                    try (InputStream in = open(segments.get(i), 0).getInputStream()) {
                        copy(in, out, -1);
                    }
                    item.setPercent((i + 1) * 100f / segments.size());
                }
            }
            if (stopped) return;
            String local = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (long) Math.ceil(seconds[0])
                    + "\n#EXTINF:" + seconds[0] + ",\nvideo.ts\n#EXT-X-ENDLIST\n";
            try (OutputStream out = new FileOutputStream(new File(dir, "localPlayList.m3u8"))) {
                out.write(local.getBytes(StandardCharsets.UTF_8));
            }
        }

        /** Segment URLs of a media playlist; a master playlist is followed to its first variant. */
        private List<URL> readSegments(URL playlist, double[] seconds) throws IOException {
            List<URL> segments = new ArrayList<>();
            HttpURLConnection c = open(playlist, 0);
            playlist = c.getURL(); // after redirects: relative lines resolve against it
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.trim();
                    // Only #EXTINF tags are read, so an #EXT-X-KEY line is skipped and encrypted
                    // segments are stored as fetched, whereas the library fetches the key for such
                    // playlists.
                    if (line.startsWith("#EXTINF:")) {
                        seconds[0] += Double.parseDouble(line.substring(8).split(",")[0].trim());
                    } else if (!line.isEmpty() && !line.startsWith("#")) {
                        URL url = new URL(playlist, line);
                        if (url.getPath().toLowerCase(Locale.US).endsWith(".m3u8")) return readSegments(url, seconds);
                        segments.add(url);
                    }
                }
            }
            return segments;
        }

        /** Reports the start once the server has answered; creates the task folder. */
        private void started(long size) throws IOException {
            if (stopped) throw new InterruptedIOException("stopped");
            File dir = new File(cfg.cacheRoot, LocalProxyUtils.computeMD5(item.getUrl()));
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            startTime = System.currentTimeMillis();
            startSize = size;
            item.setDownloadSize(size);
            report(item, VideoTaskState.START, VideoDownloadListener::onDownloadStart);
        }

        /** Copies the stream, updating size (and percent when total is known) and posting progress. */
        private void copy(InputStream in, OutputStream out, long total) throws IOException {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                if (stopped) throw new InterruptedIOException("stopped");
                long size = item.getDownloadSize() + n;
                long now = System.currentTimeMillis();
                item.setDownloadSize(size);
                if (total > 0) item.setPercent(Math.min(100f, size * 100f / total));
                item.setSpeed((size - startSize) * 1000f / Math.max(1, now - startTime));
                int percent = (int) item.getPercent();
                if (percent != lastPercent || now - lastPost >= 300) {
                    lastPercent = percent;
                    lastPost = now;
                    report(item, VideoTaskState.DOWNLOADING, VideoDownloadListener::onDownloadProgress);
                }
            }
        }

        /** Opens a connection with the configured timeouts; fails on any non-2xx answer. */
        private HttpURLConnection open(URL url, long from) throws IOException {
            for (int hop = 0; ; hop++) {
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                connection = c;
                if (stopped) throw new InterruptedIOException("stopped");
                c.setConnectTimeout(cfg.connTimeout);
                c.setReadTimeout(cfg.readTimeout);
                if (from > 0) c.setRequestProperty("Range", "bytes=" + from + "-");
                if (cfg.ignoreAllCertErrors && c instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) c).setSSLSocketFactory(trustAllFactory());
                    ((HttpsURLConnection) c).setHostnameVerifier((host, session) -> true);
                }
                int code = c.getResponseCode();
                String location = c.getHeaderField("Location");
                // HttpURLConnection follows same-protocol redirects itself; urlRedirect adds http<->https ones.
                if (cfg.urlRedirect && code / 100 == 3 && location != null && hop < 5) {
                    c.disconnect();
                    url = new URL(url, location);
                    continue;
                }
                if (code / 100 != 2) {
                    c.disconnect();
                    throw new IOException("HTTP " + code + " for " + url);
                }
                return c;
            }
        }
    }

    private static synchronized SSLSocketFactory trustAllFactory() throws IOException {
        if (trustAllFactory == null) {
            try {
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, new TrustManager[]{new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String type) { }
                    public void checkServerTrusted(X509Certificate[] chain, String type) { }
                    public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
                }}, null);
                trustAllFactory = ssl.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return trustAllFactory;
    }

    /** Builds a VideoDownloadConfig; defaults: tmpdir/m3u8Downloader, 3 tasks at once, 30 s timeouts. */
    public static class Build {
        private File cacheRoot = new File(System.getProperty("java.io.tmpdir"), "m3u8Downloader");
        private int concurrentCount = 3;
        private int readTimeout = 30000;
        private int connTimeout = 30000;
        private boolean ignoreAllCertErrors;
        private boolean urlRedirect;

        public Build(Context context) { }

        public Build setCacheRoot(File cacheRoot) { this.cacheRoot = cacheRoot; return this; }
        public Build setConcurrentCount(int count) { this.concurrentCount = count; return this; }
        public Build setIgnoreAllCertErrors(boolean ignore) { this.ignoreAllCertErrors = ignore; return this; }
        /** socketTimeout has no separate HttpURLConnection setting and is not used. */
        public Build setTimeOut(int readTimeout, int connTimeout, int socketTimeout) {
            this.readTimeout = readTimeout;
            this.connTimeout = connTimeout;
            return this;
        }
        public Build setUrlRedirect(boolean redirect) { this.urlRedirect = redirect; return this; }
        public VideoDownloadConfig buildConfig() {
            return new VideoDownloadConfig(cacheRoot, concurrentCount, readTimeout, connTimeout,
                    ignoreAllCertErrors, urlRedirect);
        }
    }
}
