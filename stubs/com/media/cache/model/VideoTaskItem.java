// Stand-in for the video downloader library, which no registry serves: written from the app's callers.
package com.media.cache.model;

import java.io.Serializable;
import java.util.Locale;

/** One video download task. The app sends it in Intent extras, so it stays Serializable. */
public class VideoTaskItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String url;
    private final int mode;
    private String fileName;
    private int taskState = VideoTaskState.DEFAULT;
    private long downloadSize;
    private int ifPause;
    private long firstTimestamp;
    private long downloadTime;
    private int fullScreenOrientation;
    private boolean select;
    private float percent;
    private float speed;
    private int connectType;

    public VideoTaskItem(String url, int mode) {
        this.url = url;
        this.mode = mode;
    }

    public String getUrl() { return url; }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }

    public int getTaskState() { return taskState; }
    public void setTaskState(int taskState) { this.taskState = taskState; }

    public long getDownloadSize() { return downloadSize; }
    public void setDownloadSize(long downloadSize) { this.downloadSize = downloadSize; }

    public int getIfPause() { return ifPause; }
    public void setIfPause(int ifPause) { this.ifPause = ifPause; }

    public long getFirstTimestamp() { return firstTimestamp; }
    public void setFirstTimestamp(long firstTimestamp) { this.firstTimestamp = firstTimestamp; }

    public long getDownloadTime() { return downloadTime; }
    public void setDownloadTime(long downloadTime) { this.downloadTime = downloadTime; }

    public int getFullScreenOrientation() { return fullScreenOrientation; }
    public void setFullScreenOrientation(int orientation) { this.fullScreenOrientation = orientation; }

    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }

    /** 0..100. */
    public float getPercent() { return percent; }
    public void setPercent(float percent) { this.percent = percent; }

    public int getConnectType() { return connectType; }
    public void setConnectType(int connectType) { this.connectType = connectType; }

    /** Average bytes per second of the current run; set by the downloader. */
    public void setSpeed(float speed) { this.speed = speed; }

    /** For example "512 B/s", "3.4 KB/s", "1.2 MB/s". */
    public String getSpeedString() {
        if (speed < 1024) return String.format(Locale.US, "%.0f B/s", speed);
        if (speed < 1024 * 1024) return String.format(Locale.US, "%.1f KB/s", speed / 1024);
        return String.format(Locale.US, "%.1f MB/s", speed / (1024 * 1024));
    }
}
