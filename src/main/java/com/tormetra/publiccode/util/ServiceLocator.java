/*
 * Holds two listener objects process-wide, a CodeListener and a ProgressListener, set and read
 * through a lazily created singleton. Each getter returns null until its setter runs, and a later
 * set replaces the earlier listener.
 */
package com.tormetra.publiccode.util;

import com.tormetra.publiccode.event.CodeListener;
import com.tormetra.publiccode.event.ProgressListener;

public class ServiceLocator {
    private static ServiceLocator instance = null;

    private CodeListener primaryConfig;

    private ProgressListener secondaryCallback;

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public CodeListener getPrimaryConfig() {
        return primaryConfig;
    }

    public ProgressListener getSecondaryCallback() {
        return secondaryCallback;
    }

    public void setPrimaryConfig(CodeListener primaryConfig) {
        this.primaryConfig = primaryConfig;
    }

    public void setSecondaryCallback(ProgressListener secondaryCallback) {
        this.secondaryCallback = secondaryCallback;
    }
}
