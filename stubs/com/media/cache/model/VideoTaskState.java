// Stand-in for the video downloader library, which no registry serves: written from the app's callers.
package com.media.cache.model;

/** Values of VideoTaskItem.getTaskState(), as the app's lists and database compare them. */
public final class VideoTaskState {
    /** Not started, or deleted; the app shows -1 and 0 alike as "waiting". */
    public static final int DEFAULT = -1;
    public static final int PENDING = 1;
    public static final int PREPARE = 2;
    public static final int START = 3;
    public static final int DOWNLOADING = 4;
    public static final int SUCCESS = 5;
    public static final int ERROR = 6;
    public static final int PAUSE = 7;

    private VideoTaskState() {
    }
}
