/*
 * Declares the calls an ad view provider answers, and carries two shared instances built from
 * DefaultViewProvider.
 */
package com.garralia.sdk.view.ad2;

import android.content.Context;
import android.view.View;

import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.exception.STTRuntimeException;
import com.garralia.sdk.ad.container.IntPoint;

public interface ViewProvider {
    /**
     * Behaves like DEFAULT, except that canShow and createResult throw STTRuntimeException, so any
     * code reaching either fails at once.
     */
    ViewProvider UNSUPPORTED = new DefaultViewProvider() {
        @Override
        public final boolean canShow(Context context) {
            throw new STTRuntimeException("scre error!");
        }

        @Override
        public final  StorageManager2 createResult(String key) {
            throw new STTRuntimeException("screiit error!");
        }
    };
    /**
     * Plain no-op provider: canShow is false, and createResult gives an EmptyStorageManager.
     */
    ViewProvider DEFAULT = new DefaultViewProvider();
    int resolveCode(int first, int second, int third, int fourth);
    int compare(Object left, Object right);
    View toView(Object source);
    String formatKey(long value, int option);
    /**
     * The only method declared to throw the checked STTException; DefaultViewProvider throws it
     * for every action.
     */
    Object invoke(int action, Object[] args) throws STTException;
    IntPoint createSpec(int first, int second, int third);
    StorageManager2 createResult(String key);
    void report(String key, String value);
    boolean isReady();
    boolean checkScale(float scale);
    boolean canShow(Context context);
    boolean matches(Object target, int first, int second, int third);
    View getView(Object source);
    ConfigReader getState();
    Object getCached(Object key);
    Object resolve(Object source);
}
