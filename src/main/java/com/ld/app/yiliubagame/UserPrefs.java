/*
 * Singleton over the "userConfig" preferences, built from the first Context passed in. It records
 * which shortcut titles were added and routes other values and the SDK domain through the
 * SdkManager listener.
 */
package com.ld.app.yiliubagame;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {
    
    private static UserPrefs instance;
    
    private SharedPreferences preferences;
    
    private UserPrefs(Context c) {
        preferences = c.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
    }
    
    
    public static UserPrefs getInstance(Context c) {
        if (instance == null) {
            instance = new UserPrefs(c);
        }
        return instance;
    }
    
    public void setShortcutAdded(String title) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(title, true);
        editor.commit();
    }

    /**
     * Asks the listener for the domain and falls back to a fixed game host when no listener is
     * set.
     */
    public String getSdkDomain() {
        String domain;
        if(SdkManager.getInstance().getListener() != null) {
            domain = SdkManager.getInstance().getListener().getSdkDomain();
        } else {
            domain = "game.gamehost.example";
        }
        String gbStr = "sdkdomain:" + domain;
        return domain;
    }
    
    public boolean isShortcutAdded(String title) {
        return preferences.getBoolean(title, false);
    }

    /**
     * Nothing is stored locally: the pair goes to the listener and is dropped when none is set.
     */
    public void saveValue(String key, String value) {
        GameSdkListener gameListener = SdkManager.getInstance().getListener();
        if(gameListener != null) {
            gameListener.saveValue(key, value);
        }
    }

}
