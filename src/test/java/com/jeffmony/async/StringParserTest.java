/*
 * Exercises two helpers: StringParser, which turns a DataEmitter's chunks into one string, and
 * IdleTimeout, which runs a callback once a set time passes with no reset. TextEmitter stands in
 * for a stream by splitting its bytes in two before it ends, so the parser has to join the chunks
 * before decoding. The timeout runs on Robolectric's main looper, whose clock the test moves by
 * hand.
 */
package com.jeffmony.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.jeffmony.async.callback.CompletedCallback;
import com.jeffmony.async.parser.StringParser;
import com.jeffmony.async.util.IdleTimeout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The README's examples of the async parser and the idle timeout. */
@RunWith(RobolectricTestRunner.class)
public class StringParserTest {

    /** Hands on its data in two pieces, then ends. */
    static class TextEmitter implements DataEmitter {
        private final String charset;
        private DataCallback data;
        private CompletedCallback end;

        TextEmitter(String charset) {
            this.charset = charset;
        }

        public void setDataCallback(DataCallback callback) { data = callback; }
        public void setEndCallback(CompletedCallback callback) { end = callback; }
        public String charset() { return charset; }

        void send(byte[] bytes) {
            // Splitting at the byte midpoint can cut a multi-byte character; the test string is 5
            // characters, 10 GBK bytes, so half is 5 and the cut falls inside the third character.
            int half = bytes.length / 2;
            data.onDataAvailable(this, new ByteBufferList(java.util.Arrays.copyOfRange(bytes, 0, half)));
            data.onDataAvailable(this, new ByteBufferList(java.util.Arrays.copyOfRange(bytes, half, bytes.length)));
            // Ending with no exception lets the parser complete its future with the joined text.
            end.onCompleted(null);
        }
    }

    @Test
    public void parsesTextInTheDeclaredOrForcedCharset() throws Exception {
        byte[] gbk = "小游戏列表".getBytes("GBK");
        TextEmitter declared = new TextEmitter("GBK");
        // No charset is given, so the emitter's declared GBK is used for decoding.
        com.jeffmony.async.future.Future<String> text = new StringParser().parse(declared);
        declared.send(gbk);
        assertEquals("小游戏列表", text.get());

        TextEmitter wrong = new TextEmitter("ISO-8859-1");
        // The charset passed to the constructor overrides the emitter's ISO-8859-1, which would
        // garble the GBK bytes.
        text = new StringParser(Charset.forName("GBK")).parse(wrong);
        wrong.send(gbk);
        assertEquals("小游戏列表", text.get());
    }

    @Test
    public void idleTimeoutFiresOnceIdleAndNotAfterCancel() {
        AtomicInteger fired = new AtomicInteger();
        IdleTimeout timeout = new IdleTimeout(new Handler(Looper.getMainLooper()), 1000);
        timeout.setTimeout(fired::incrementAndGet);
        // reset starts the 1000 ms countdown at looper time 0.
        timeout.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Resetting at 600 ms moves the deadline from 1000 to 1600 ms, so the check at 1200 ms
        // sees nothing and the one at 1700 ms sees exactly one firing.
        timeout.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, fired.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, fired.get());

        timeout.reset();
        // cancel right after reset drops the pending countdown, so 2000 ms of idling leaves the
        // count at 1.
        timeout.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, fired.get());
    }
}
