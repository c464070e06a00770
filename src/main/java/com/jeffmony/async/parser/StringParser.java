/*
 * Reads an emitter's whole body into a String and writes a String out as bytes, handing byte
 * collection and writing to ByteBufferListParser. A charset given to the constructor overrides the
 * emitter's declared charset when reading and encodes the value when writing. Without it, reading
 * uses the emitter's charset and writing uses the platform default of getBytes().
 */
package com.jeffmony.async.parser;

import com.jeffmony.async.ByteBufferList;
import com.jeffmony.async.DataEmitter;
import com.jeffmony.async.DataSink;
import com.jeffmony.async.callback.CompletedCallback;
import com.jeffmony.async.future.Future;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

public class StringParser implements AsyncParser<String> {

    public StringParser() {
    }

    public StringParser(Charset forceCharset) {
        this.forcedCharset = forceCharset;
    }

    Charset forcedCharset;

    /**
     * Picks the forced charset first, then the named one; if both are null, readString receives
     * null.
     */
    private String readWithCharset(String charset, ByteBufferList bb)
            throws Exception {
        Charset forced = this.forcedCharset;
        if (forced == null) {
            if (charset != null) {
                forced = Charset.forName(charset);
            }
        }
        String ret = bb.readString(forced);
        return ret;
    }

    @Override
    public Type getType() {
        return String.class;
    }

    @Override
    public Future<String> parse(DataEmitter emitter) {
        final String charset = emitter.charset();
        return new ByteBufferListParser().parse(emitter).thenConvert(bb -> readWithCharset(charset, bb));
    }

    @Override
    public String getMime() {
        return null;
    }

    @Override
    public void write(DataSink sink, String value, CompletedCallback completed) {
        new ByteBufferListParser().write(sink, new ByteBufferList(forcedCharset != null ? value.getBytes(forcedCharset) : value.getBytes()), completed);
    }
}
