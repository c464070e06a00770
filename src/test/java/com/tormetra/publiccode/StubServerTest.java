package com.tormetra.publiccode;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * A test against the stub server: each test starts one and resets the app as a new process that
 * points at it.
 */
public abstract class StubServerTest {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        CoreTestSupport.newProcess(context, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
