/*
 * A fixed set of carrier values: the private constructor means only the four constants below
 * exist, so they compare by identity, and each anonymous subclass gives its lowercase name through
 * toString.
 */
package com.garralia.sdk.network;

public class Carrier {

    public static final Carrier UNKNOWN = new Carrier(99) {
        @Override
        public final String toString() {
            return "unknow";
        }
    };

    public static final Carrier CMCC = new Carrier(1) {
        @Override
        public final String toString() {
            return "cmcc";
        }
    };

    public static final Carrier TELECOM = new Carrier(2) {
        @Override
        public final String toString() {
            return "telecom";
        }
    };

    public static final Carrier UNICOM = new Carrier(3) {
        @Override
        public final String toString() {
            return "unicom";
        }
    };

    /**
     * Numeric id given at construction: 99 for UNKNOWN, 1 to 3 for the others.
     */
    private int code;

    private Carrier(int code) {
        this.code = code;
    }
}
