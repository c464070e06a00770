// Stand-in for the Baidu location SDK, which no registry serves: the members the code calls, and no fix.
package com.baidu.location;

/** One location result; this stand-in only makes failed ones, with no address. */
public class BDLocation {
    /** The SDK's code for a fix the server could not make. */
    public static final int TypeServerError = 167;

    private final Address address = new Address();

    public int getLocType() {
        return TypeServerError;
    }

    public Address getAddress() {
        return address;
    }
}
