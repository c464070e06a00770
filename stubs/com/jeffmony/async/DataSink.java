package com.jeffmony.async;

/** Stand-in for the async library's data sink (not served under this package). */
public interface DataSink {
    void write(ByteBufferList bb);
}
