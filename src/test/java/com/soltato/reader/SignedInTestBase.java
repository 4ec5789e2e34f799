/*
 * Gives every subclass, before each test method, the Application that TestProcess.signedIn()
 * returns, kept in app.
 */
package com.soltato.reader;

import org.junit.Before;

/**
 * Each test in a fresh process, signed in to the stub's Fenrira account over Wi-Fi (TestProcess.signedIn()).
 */
public abstract class SignedInTestBase {

    protected Application app;

    @Before
    public void signIn() throws Exception {
        app = TestProcess.signedIn();
    }
}
