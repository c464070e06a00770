// Stand-in for the GDT (Tencent) ad SDK, which no registry serves: the members the code calls, and no ads.
package com.qq.e.comm.pi;

/** What a loaded GDT ad shows. The stand-in never loads one. */
public interface AdData {
    int getAdPatternType();

    <T> T getProperty(Class<T> type);

    /** The player of a GDT video ad. */
    interface VideoPlayer {
        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }
}
