// Stand-in for the Baidu location SDK, which no registry serves: the members the code calls, and no fix.
package com.baidu.location;

/** One location result; this stand-in only makes failed ones, with no address. */
public class BDLocation {
    private final Address address = new Address();

    public Address getAddress() {
        return address;
    }
}
