package com.google.reader;

import com.soltato.reader.AppSettings;
import com.soltato.reader.stub.StubServer;

import org.junit.After;
import org.junit.Before;

/**
 * Runs the stub server for the tests of one Google-Reader-style service and points the app at it.
 */
public abstract class StubServerTestBase {

    protected static final String NEWS = "http://news.example.com/rss";

    protected StubServer server;
    protected StubServer.Account account;

    protected abstract String service();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        account = server.account(service());
        AppSettings.setServerUrl(server.baseUrl());
        // AppSettings keeps the context of the first test's application, so an earlier test's
        // account would stay signed in.
        AppSettings.setUserId(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
