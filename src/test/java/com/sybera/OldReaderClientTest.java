package com.sybera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soltato.reader.ReaderTestRunner;
import com.soltato.reader.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ReaderTestRunner.class)
public class OldReaderClientTest {

    private StubServer server;
    private StubServer.Account account;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        account = server.account(StubServer.OLD_READER);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signInGivesTheAccountsToken() {
        assertEquals(account.accessToken(),
                new AuthClient(server.baseUrl(), StubServer.EMAIL, StubServer.PASSWORD).getToken());
    }

    @Test
    public void refusedSignInGivesNoToken() {
        assertNull(new AuthClient(server.baseUrl(), StubServer.EMAIL, "wrong").getToken());
    }
}
