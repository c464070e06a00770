/*
 * Replaces the native GIF decoding behind android.graphics.Movie under Robolectric.
 * nativeDecodeStream reads the whole stream with Glide's StandardGifDecoder and creates a Movie.
 * On that Movie's shadow it keeps each frame as its own bitmap, together with the time at which
 * that frame ends. width, height and duration read these lists, while setTime only stores a time.
 * draw paints the frame that covers the stored time and records its index for drawnFrame, so a
 * draw before any setTime paints frame 0.
 */
package com.solsatra.qpbrowser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the device's GIF decoder behind android.graphics.Movie, which Robolectric does
 * not have: the frames are decoded by Glide's GIF decoder (a frame without a delay shows 100 ms),
 * setTime picks the frame and draw paints it; drawnFrame tells which one was painted last.
 */
@Implements(Movie.class)
public class ShadowGifMovie {

    private final List<Bitmap> frames = new ArrayList<>();
    /**
     * frameEnds.get(i) is the sum of the delays of frames 0 to i, so frame i covers times from the
     * previous end up to its own; delays of 50 and 0 give 50, 150.
     */
    private final List<Integer> frameEnds = new ArrayList<>();
    private int time;
    /**
     * Stays -1 until draw first runs.
     */
    private int drawnFrame = -1;

    /**
     * Tests read which frame a given Movie last painted through the shadow that Robolectric
     * attaches to it.
     */
    static int drawnFrame(Movie movie) {
        return ((ShadowGifMovie) Shadow.extract(movie)).drawnFrame;
    }

    @Implementation
    protected static Movie nativeDecodeStream(InputStream stream) throws IOException {
        // The provider allocates a fresh bitmap or array on each request and releases nothing
        // itself.
        StandardGifDecoder decoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
            @Override public Bitmap obtain(int width, int height, Bitmap.Config config) { return Bitmap.createBitmap(width, height, config); }
            @Override public void release(Bitmap bitmap) { }
            @Override public byte[] obtainByteArray(int size) { return new byte[size]; }
            @Override public void release(byte[] bytes) { }
            @Override public int[] obtainIntArray(int size) { return new int[size]; }
            @Override public void release(int[] array) { }
        });
        // A failed read or a GIF with no frames gives null, so every Movie this returns has at
        // least one frame for width, height and duration to read.
        if (decoder.read(stream.readAllBytes()) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            return null;
        }
        // Movie's long constructor is reached through reflection, and Shadow.extract returns this
        // class's instance bound to the new Movie.
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        ShadowGifMovie shadow = Shadow.extract(movie);
        int end = 0;
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            // advance has to come before getNextFrame on each pass; the frame is then copied into
            // an immutable ARGB_8888 bitmap of its own.
            decoder.advance();
            shadow.frames.add(decoder.getNextFrame().copy(Bitmap.Config.ARGB_8888, false));
            end += decoder.getDelay(i) > 0 ? decoder.getDelay(i) : 100;
            shadow.frameEnds.add(end);
        }
        return movie;
    }

    @Implementation
    protected int width() {
        // Frame 0's size is taken as the movie's size.
        return frames.get(0).getWidth();
    }

    @Implementation
    protected int height() {
        return frames.get(0).getHeight();
    }

    @Implementation
    protected int duration() {
        // The last cumulative end is the total length, e.g. 150 for delays of 50 and 0.
        return frameEnds.get(frameEnds.size() - 1);
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        time = relativeMilliseconds;
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        // With ends 50 and 150 and a time of 120, frame 0 is passed because 120 >= 50, and the
        // loop stops at the last frame. A time of 150 or more also stays on the last frame and
        // does not wrap round.
        int frame = 0;
        while (frame < frames.size() - 1 && time >= frameEnds.get(frame)) frame++;
        canvas.drawBitmap(frames.get(frame), x, y, null);
        drawnFrame = frame;
    }
}
