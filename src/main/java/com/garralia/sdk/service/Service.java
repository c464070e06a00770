/*
 * Common contract for SDK services: a single start call receiving a Context.
 */
package com.garralia.sdk.service;

import android.content.Context;

public interface Service {
    void start(Context context);
}
