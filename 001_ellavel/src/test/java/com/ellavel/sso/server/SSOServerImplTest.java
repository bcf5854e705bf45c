/*
 * Drives the SSO server end to end through SSOTestSupport: client creation, request creation,
 * trial-zero and password logins, bans, token exchange, session attributes, logout and external
 * sessions. Each test builds its own device id and users, so bans and sessions left by one test
 * cannot refuse another. Tests that expect a refusal call fail right after the call and catch only
 * the exception the rule should raise.
 */
package com.ellavel.sso.server;

import static com.ellavel.sso.server.SSOTestSupport.queryValue;
import static com.ellavel.sso.server.SSOTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellavel.sso.dto.ISSOAccessInfoDTO;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSORequestInfoDTO;
import com.ellavel.sso.dto.ISSOSessionInfoDTO;
import com.ellavel.sso.dto.impl.SSOAttributeDTO;
import com.ellavel.sso.dto.impl.SSOGetAccessInfoParamsDTO;
import com.ellavel.sso.dto.impl.SSORefreshAccessInfoParamsDTO;
import com.ellavel.sso.exceptions.SSOClientNotAuthorizedException;
import com.ellavel.sso.exceptions.SSOInvalidAccessTokenException;
import com.ellavel.sso.exceptions.SSOSessionExpiredException;
import com.ellavel.sso.exceptions.SSOWrongPasswordException;
import com.ellavel.sso.server.bo.LoginTrialBO;
import com.ellavel.sso.server.dto.ISSOVerificationInfoDTO;
import com.ellavel.sso.server.entity.Client;
import com.ellavel.sso.server.exceptions.BannedDeviceException;
import com.ellavel.sso.server.exceptions.BannedUserException;
import com.ellavel.sso.server.exceptions.InvalidAttributeException;
import com.ellavel.sso.server.exceptions.RequestNotDefinedException;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SSOServerImplTest {

    /**
     * Its device id is fresh for each test, because JUnit builds a new instance per test method.
     */
    private final SSOTestSupport sso = new SSOTestSupport();

    @Test
    public void createdClientIsAcceptedByCreateRequest() throws Exception {
        // A random description lets the new client be found again among all clients.
        String desc = "client " + UUID.randomUUID();
        server().createClient(desc, "secret", "HTTP", false);
        Client client = null;
        for (Client c : new LoginTrialBO().getAllClients()) {
            if (desc.equals(c.getDesc())) {
                // If no client matches, client stays null and the next line fails the test with a
                // NullPointerException.
                client = c;
            }
        }
        assertEquals(32, client.getKey().length());
        // The new key and password are accepted at once; request ids are 32 characters, the form
        // SSOCoreUtils.generateUniqueId produces.
        assertEquals(32, sso.createRequest(client.getKey(), "secret").getRequestId().length());
    }

    @Test
    public void wrongClientPasswordIsRefusedAndRecorded() throws Exception {
        try {
            sso.createRequest(SSOTestSupport.CLIENT_KEY, "wrong");
            fail();
        } catch (SSOClientNotAuthorizedException e) {
            // expected
        }
        // The refusal is recorded as an invalid trial carrying this device's L-H-IP; the fresh
        // device makes exactly one such row.
        assertEquals("1", queryValue("SELECT COUNT(*) FROM SSO_INV_TRIALS T, SSO_INV_TRIAL_ATTRS A"
                + " WHERE T.INV_TRL_ID = A.INV_TRL_ID AND T.INV_RSN_ID = 6 AND A.ATTR_VALUE = ?"
                + " AND A.ATTR_NAME = 'L-H-IP'", sso.device));
    }

    @Test(expected = BannedDeviceException.class)
    public void bannedDeviceIsRefused() throws Exception {
        // A null kill URL sends HTTP-SSN-KIL-URL without a value.
        sso.killUrl = null;
        try {
            sso.createRequest();
            fail();
        } catch (InvalidAttributeException e) {
            // an attribute without a value bans the device
        }
        // Even with a valid URL the same device is now refused; the expected exception on the
        // annotation ends the test here.
        sso.killUrl = "http://localhost/app/killSession.jsf";
        sso.createRequest();
    }

    @Test
    public void loginReturnsNullAtTrialZeroThenCodeWithPassword() throws Exception {
        String user = SSOTestSupport.addUser("pw");
        ISSORequestInfoDTO request = sso.createRequest();
        // A new device has no session, so trial zero returns null and a password is needed.
        assertNull(sso.login(request, "", ""));
        ISSOVerificationInfoDTO verification = sso.login(request, user, "pw");
        assertEquals(SSOTestSupport.RETURN_URL, verification.getReturnUrl());
        assertNotNull(verification.getEncryptedVerificationCode());
    }

    @Test
    public void secondRequestOnSameDeviceAndContextIsSignedInAtTrialZero() throws Exception {
        sso.signIn(SSOTestSupport.addUser("pw"), "pw");
        ISSORequestInfoDTO second = sso.createRequest();
        // Same device and OS user as the signed-in request, so trial zero alone yields a
        // verification.
        assertNotNull(sso.login(second, "", ""));
    }

    @Test
    public void sessionsInSeveralContextsOfOneDeviceCountAsOneDevice() throws Exception {
        String user = SSOTestSupport.addUser("pw");
        // Each OS user name is a new context on the same device, so three sign-ins occupy one
        // device slot.
        for (String osUser : new String[] { "a", "b", "c" }) {
            sso.osUser = osUser;
            sso.signIn(user, "pw");
        }
        // three more devices make four of the five allowed, so a fifth device may still sign in
        for (int i = 0; i < 4; i++) {
            // Each new SSOTestSupport brings a new device id; the test passes if none of these
            // sign-ins throws.
            new SSOTestSupport().signIn(user, "pw");
        }
    }

    @Test
    public void wrongPasswordsPastTheLimitBanTheUser() throws Exception {
        String user = SSOTestSupport.addUser("pw");
        ISSORequestInfoDTO request = sso.createRequest();
        // Trial zero first, so the password attempts below follow it on the same request.
        sso.login(request, "", "");
        for (int i = 0; i < 4; i++) {
            try {
                sso.login(request, user, "bad");
                fail();
            } catch (SSOWrongPasswordException e) {
                // expected
            }
        }
        try {
            // After four wrong passwords even the correct one is refused, with a ban rather than a
            // password error.
            sso.login(request, user, "pw");
            fail();
        } catch (BannedUserException e) {
            // expected
        }
    }

    @Test
    public void accessInfoRefreshSessionInfoAndAttributes() throws Exception {
        String user = SSOTestSupport.addUser("pw");
        SSOGetAccessInfoParamsDTO params = sso.signIn(user, "pw");
        ISSOAccessInfoDTO access = server().getAccessInfo(params);
        // Both tokens are 32 characters.
        assertEquals(32, access.getAccessToken().length());
        assertEquals(32, access.getRefreshToken().length());

        SSORefreshAccessInfoParamsDTO refresh = new SSORefreshAccessInfoParamsDTO();
        refresh.setRequestToken(params.getRequestToken());
        refresh.setRefreshToken(access.getRefreshToken());
        // Refreshing with the request token and refresh token keeps the same access token.
        assertEquals(access.getAccessToken(), server().refreshAccessInfo(refresh).getAccessToken());

        ISSOSessionInfoDTO info = server().getSessionInfo(access.getAccessToken());
        assertEquals(user, info.getUserName());
        // The timeout is checked against a lower bound only.
        assertTrue(info.getTimeout() >= 29);
        // A new session starts with no attributes.
        assertEquals(0, info.getAttributes().length);

        ISSOAttributeDTO[] shared = { new SSOAttributeDTO("USR-DISPLAY-NAME", "Ann") };
        assertEquals("Ann", server().addSessionAttributes(access.getAccessToken(), shared).getAttributes()[0].getValue());
        // The array slot is replaced, so updateSessionAttributes gets the same name with a new
        // value and the reply shows the new value.
        shared[0] = new SSOAttributeDTO("USR-DISPLAY-NAME", "Bob");
        info = server().updateSessionAttributes(access.getAccessToken(), shared);
        assertEquals("Bob", info.getAttributes()[0].getValue());
    }

    @Test
    public void logoutExpiresTheSessionAndPostsTheClientSessionToTheKillUrl() throws Exception {
        BlockingQueue<String> posted = new ArrayBlockingQueue<String>(1);
        // Port 0 lets the system pick a free port, read back below when building the kill URL.
        HttpServer client = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        client.createContext("/kill", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                // The queue holds one body; the test waits on it instead of sleeping.
                posted.add(body.toString(StandardCharsets.UTF_8.name()));
            }
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        client.start();
        try {
            sso.killUrl = "http://localhost:" + client.getAddress().getPort() + "/kill";
            ISSOAccessInfoDTO access = server().getAccessInfo(sso.signIn(SSOTestSupport.addUser("pw"), "pw"));
            server().logout(access.getAccessToken());
            // poll returns null after five seconds if nothing was posted, which fails the test;
            // the body starts with sid= and the client session id that SSOTestSupport made.
            assertTrue(posted.poll(5, TimeUnit.SECONDS).startsWith("sid=sid-"));
            try {
                // The session is gone once logout returns, so the lookup fails as expired.
                server().getSessionInfo(access.getAccessToken());
                fail();
            } catch (SSOSessionExpiredException e) {
                // expected
            }
        } finally {
            // Stops the listener even when an assertion fails, so the port is released.
            client.stop(0);
        }
    }

    @Test
    public void externalSessionByUserNameAndEncryptedId() throws Exception {
        String id = server().createExternalSession("ExtUser");
        // Lookup with a lower-case name still finds the session and returns the name as it was
        // created.
        assertEquals("ExtUser", server().getSessionInfo("extuser", id).getUserName());
        ISSOAttributeDTO[] shared = { new SSOAttributeDTO("USR-DISPLAY-NAME", "Ann") };
        assertEquals("Ann", server().addSessionAttributes("ExtUser", id, shared).getAttributes()[0].getValue());
        shared[0] = new SSOAttributeDTO("USR-DISPLAY-NAME", "Bob");
        assertEquals("Bob", server().updateSessionAttributes("ExtUser", id, shared).getAttributes()[0].getValue());
        // Refresh returns nothing here; passing it without an exception is the check.
        server().refreshAccessInfo("ExtUser", id);
        server().logout("ExtUser", id);
        try {
            server().getSessionInfo("ExtUser", id);
            fail();
        } catch (SSOSessionExpiredException e) {
            // expected
        }
        try {
            // An id that does not decrypt is refused as an invalid token, not as an expired
            // session.
            server().getSessionInfo("ExtUser", "not-an-encrypted-id");
            fail();
        } catch (SSOInvalidAccessTokenException e) {
            // expected
        }
    }

    @Test
    public void unknownRequestTokenIsRefusedAsUndefinedRequest() throws Exception {
        // 32 hex characters in the shape of a real token, but never issued, so both lookups fail
        // on the undefined request.
        String token = UUID.randomUUID().toString().replace("-", "");
        SSOGetAccessInfoParamsDTO get = new SSOGetAccessInfoParamsDTO();
        get.setRequestToken(token);
        get.setVerificationCode(token);
        SSORefreshAccessInfoParamsDTO refresh = new SSORefreshAccessInfoParamsDTO();
        refresh.setRequestToken(token);
        refresh.setRefreshToken(token);
        try {
            server().getAccessInfo(get);
            fail();
        } catch (RequestNotDefinedException e) {
            // expected
        }
        try {
            server().refreshAccessInfo(refresh);
            fail();
        } catch (RequestNotDefinedException e) {
            // expected
        }
    }
}
