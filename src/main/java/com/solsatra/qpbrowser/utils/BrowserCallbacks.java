/*
 * Process-wide registry that lets one component publish its navigation, refresh and completion
 * listeners and another fetch them later. getInstance creates the single instance lazily. Each
 * setter replaces the stored listener, and each getter returns null until its matching setter has
 * run, so callers must check for null.
 */
package com.solsatra.qpbrowser.utils;

import com.solsatra.qpbrowser.callback.CompleteListener;
import com.solsatra.qpbrowser.callback.NavigationListener;
import com.solsatra.qpbrowser.callback.RefreshListener;

public class BrowserCallbacks {

    private static BrowserCallbacks instance;

    private NavigationListener navigationListener;
    private RefreshListener refreshListener;
    private CompleteListener completeListener;

    private BrowserCallbacks(){}

    public static BrowserCallbacks getInstance(){
        // The instance lives in a static field, so registered listeners stay referenced until they
        // are replaced with another value or null.
        if(instance==null){
            instance=new BrowserCallbacks();
        }
        return instance;
    }

    public NavigationListener getNavigationListener(){
        return navigationListener;
    }

    public RefreshListener getRefreshListener(){
        return refreshListener;
    }

    public CompleteListener getCompleteListener(){
        return completeListener;
    }

    public void setNavigationListener(NavigationListener listener){
        this.navigationListener=listener;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setCompleteListener(CompleteListener listener){
        this.completeListener=listener;
    }
}
