/*
 * write reports success as soon as sink.write returns, while the library's parser reports only
 * once all the bytes are written.
 */
package com.jeffmony.async.parser;

import com.jeffmony.async.ByteBufferList;
import com.jeffmony.async.DataEmitter;
import com.jeffmony.async.DataSink;
import com.jeffmony.async.callback.CompletedCallback;
import com.jeffmony.async.future.Future;

import java.lang.reflect.Type;

/**
 * Stand-in for the async library's byte parser (not served under this package): gathers all the
 * emitter's data until its end.
 */
public class ByteBufferListParser implements AsyncParser<ByteBufferList> {

    @Override
    public Future<ByteBufferList> parse(DataEmitter emitter) {
        final Future<ByteBufferList> future = new Future<>();
        final ByteBufferList all = new ByteBufferList();
        emitter.setDataCallback((e, bb) -> all.add(bb));
        emitter.setEndCallback(ex -> {
            if (ex != null) {
                future.fail(ex);
            } else {
                future.complete(all);
            }
        });
        return future;
    }

    @Override
    public void write(DataSink sink, ByteBufferList value, CompletedCallback completed) {
        sink.write(value);
        completed.onCompleted(null);
    }

    @Override
    public Type getType() {
        return ByteBufferList.class;
    }

    @Override
    public String getMime() {
        return null;
    }
}
