// Stand-in for the Baidu location SDK, which no registry serves: the members the code calls, and no fix.
package com.baidu.location;

/** The address of a location result; empty here, as no fix is ever made. */
public class Address {
    public final String city = null;
    public final String district = null;
}
