package com.garralia.sdk.download.progress;

/**
 * Where a download stands, as its notification shows it.
 */
public enum TaskState {
    READY, RUNNING, COMPLETED, FAILED
}
