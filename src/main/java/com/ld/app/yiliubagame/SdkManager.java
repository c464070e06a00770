/*
 * Process-wide holder for the one GameSdkListener. It is created on the first getInstance call,
 * and the listener stays null until setListener is called, so callers check for null.
 */
package com.ld.app.yiliubagame;

public class SdkManager {
    
    private static SdkManager instance = null;
    
    private GameSdkListener listener = null;
    
    private SdkManager(){};
    
    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public GameSdkListener getListener() {
        return listener;
    }

    public void setListener(GameSdkListener listener) {
        this.listener = listener;
    }

}
