/*
 * Int style resource IDs for the two sttsdk styles. The class cannot be instantiated.
 */
package com.evvitor;

public final class R$style {
    public static final int sttsdk_cainterslcsjdiog = 2131886707;
    public static final int sttsdk_fullscreendiog = 2131886708;

    private R$style() {
    }
}
