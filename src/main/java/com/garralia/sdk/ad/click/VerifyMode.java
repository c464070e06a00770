/*
 * Holds five shared VerifyMode instances with no state, told apart only by reference identity.
 */
package com.garralia.sdk.ad.click;

public final class VerifyMode {

    public static VerifyMode alpha = new VerifyMode();

    public static VerifyMode beta = new VerifyMode();

    public static VerifyMode gamma = new VerifyMode();

    public static VerifyMode delta = new VerifyMode();

    public static VerifyMode epsilon = new VerifyMode();

}
