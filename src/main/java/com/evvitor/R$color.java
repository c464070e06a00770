/*
 * Int colour resource IDs for the black, red and white sttsdk text colours.
 */
package com.evvitor;

public final class R$color {
    public static final int sttsdk_text_black = 2131099968;
    public static final int sttsdk_text_red = 2131099969;
    public static final int sttsdk_text_white = 2131099970;

    private R$color() {
    }
}
