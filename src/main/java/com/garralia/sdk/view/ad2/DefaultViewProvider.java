/*
 * Provides a ViewProvider that does nothing: queries return null, 0, false or an empty string,
 * report ignores its input, and invoke throws STTException. createResult and canShow are the only
 * methods left open to overriding, which ViewProvider.UNSUPPORTED uses to make both throw.
 */
package com.garralia.sdk.view.ad2;

import android.content.Context;
import android.view.View;

import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.ad.container.IntPoint;

public class DefaultViewProvider implements ViewProvider {
    @Override
    public StorageManager2 createResult(String key) {
        // Each call builds a fresh EmptyStorageManager for the given key.
        return new EmptyStorageManager(key);
    }

    @Override
    public final ConfigReader getState() {
        // Always the shared ConfigReader.NOOP instance.
        return ConfigReader.NOOP;
    }

    @Override
    public final Object invoke(int action, Object[] args) throws STTException {
        // Every action is refused, whatever its arguments.
        throw new STTException("not support");
    }

    @Override
    public final  int resolveCode(int first, int second, int third, int fourth) {
        return 0;
    }

    @Override
    public final  int compare(Object left, Object right) {
        return 0;
    }

    @Override
    public final  View toView(Object source) {
        return null;
    }

    @Override
    public final  IntPoint createSpec(int first, int second, int third) {
        return null;
    }

    @Override
    public final  String formatKey(long value, int option) {
        return "";
    }

    @Override
    public final  void report(String key, String value) {
    }

    @Override
    public final  boolean isReady() {
        return false;
    }

    @Override
    public final  boolean checkScale(float scale) {
        return false;
    }

    @Override
    public boolean canShow(Context context) {
        return false;
    }

    @Override
    public final  boolean matches(Object target, int first, int second, int third) {
        return false;
    }

    @Override
    public final  View getView(Object source) {
        return null;
    }

    @Override
    public final  Object getCached(Object key) {
        return null;
    }

    @Override
    public final  Object resolve(Object source) {
        return null;
    }

}
