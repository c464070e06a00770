package com.solsatra.qpbrowser.entity;

/**
 * 就表示安全状态。
 */
public enum SecurityState {
    /** Normal insecure HTTP. */
    SECURITY_STATE_NOT_SECURE,
    /** Secure HTTPS with a valid certificate. */
    SECURITY_STATE_SECURE,
    /** Secure HTTPS, but with other mixed content. */
    SECURITY_STATE_MIXED,
    /** HTTPS, but with certificate errors. */
    SECURITY_STATE_BAD_CERTIFICATE
}
