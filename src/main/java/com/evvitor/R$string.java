/*
 * Holds the int resource ID of the app_name string.
 */
package com.evvitor;

public final class R$string {
    public static final int app_name = 2131820593;

    private R$string() {
    }
}
