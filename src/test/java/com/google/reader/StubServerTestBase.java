/*
 * Before each test, gets a fresh stub from TestProcess and picks the stub account of the service a
 * subclass names, leaving both in protected fields.
 */
package com.google.reader;

import com.soltato.reader.TestProcess;
import com.soltato.reader.stub.StubServer;

import org.junit.Before;

/**
 * A fresh process pointed at the stub server, back at its seed, for the tests of one service's client.
 */
public abstract class StubServerTestBase {

    /**
     * The address of the seeded news feed; its stream id is "feed/" followed by this address.
     */
    protected static final String NEWS = "http://news.example.com/rss";

    protected StubServer server;
    protected StubServer.Account account;

    /**
     * Read once per test in startServer to choose which stub account the tests use.
     */
    protected abstract String service();

    @Before
    public void startServer() throws Exception {
        server = TestProcess.freshStub();
        account = server.account(service());
    }
}
