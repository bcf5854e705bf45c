/*
 * Drives the SSO web pages end to end through FakeBrowser. signOn walks the redirect chain from
 * the protected index page, through start, info collection and request creation, to the
 * handle-request page. It then calls the server's login directly, as the sign-in page would, and
 * returns the verification info. The tests check the follow-up verify page, and that a later
 * browser with the same device details signs on with empty credentials. They also cover the error
 * page after a bad info text and the kill-session page ending a registered session.
 */
package com.ellavel.sso.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellavel.common.factory.Factory;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSORequestInfoDTO;
import com.ellavel.sso.dto.impl.SSOAttributeDTO;
import com.ellavel.sso.dto.impl.SSOAuthenticationParamsDTO;
import com.ellavel.sso.server.ISSOServer;
import com.ellavel.sso.server.dto.ISSOVerificationInfoDTO;
import com.ellavel.sso.server.dto.impl.SSOLoginParamsDTO;
import com.ellavel.sso.web.backingbeans.ErrorBean;
import com.ellavel.sso.web.backingbeans.KillSessionBean;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpSessionEvent;

import org.junit.Test;

public class SSOWebFlowTest {

    private static final String SITE = "http://localhost:8080";

    /**
     * Filled per test instance with a random device name, so runs do not share a device.
     */
    private final HashMap<String, String> clientInfo = new HashMap<String, String>();

    public SSOWebFlowTest() {
        String device = "web-" + UUID.randomUUID();
        clientInfo.put("L-H-IP", device);
        clientInfo.put("L-H-NAME", device);
        clientInfo.put("OS-USR-NAME", "webuser");
    }

    /**
     * Java-serializes the map and Base64-encodes it, which is the infoText form the collect-info
     * page accepts.
     */
    private String infoText() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(clientInfo);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * Runs the phases up to the handle-request page, then signs in as the sign-in page would.
     */
    private ISSOVerificationInfoDTO signOn(FakeBrowser browser, String user, String password) throws Exception {
        // Each null result means that step's page was served; each string is the redirect that
        // leads to the next step.
        assertEquals("/sso/startProcessing.jsf", browser.request("/test/index.jsf"));
        assertNull(browser.request("/sso/startProcessing.jsf"));
        assertNull(browser.request("/sso/collectInfo.jsf"));
        assertEquals("/sso/createRequest.jsf",
                browser.request("/sso/collectInfo.jsf", Collections.singletonMap("infoText", infoText())));
        assertEquals("/sso/handleRequest.jsf", browser.request("/sso/createRequest.jsf"));
        assertNull(browser.request("/sso/handleRequest.jsf"));

        // The request info and the encrypted request id are read from session attributes that the
        // earlier pages stored.
        ISSORequestInfoDTO request = (ISSORequestInfoDTO) browser.sessionAttributes.get("com.ellavel.sso.requestInfo");
        ISSOServer server = (ISSOServer) Factory.getImplInstance(ISSOServer.class);
        SSOLoginParamsDTO params = new SSOLoginParamsDTO();
        params.setRequestId(request.getRequestId());
        params.setEncryptedRequestId((String) browser.sessionAttributes.get("com.ellavel.sso.encReqId"));
        Map<String, String> attrs = new HashMap<String, String>(clientInfo);
        attrs.put("R-H-IP", "127.0.0.1");
        attrs.put("R-H-NAME", "127.0.0.1");
        ISSOAttributeDTO[] loginAttrs = new ISSOAttributeDTO[attrs.size()];
        int i = 0;
        for (Map.Entry<String, String> attr : attrs.entrySet()) {
            loginAttrs[i++] = new SSOAttributeDTO(attr.getKey(), attr.getValue());
        }
        params.setAttributes(loginAttrs);
        SSOAuthenticationParamsDTO credentials = new SSOAuthenticationParamsDTO();
        // The first login uses empty credentials. Only if it returns null and a user is given is
        // it retried with real credentials.
        credentials.setUserName("");
        credentials.setPassword("");
        params.setAuthenticationParams(credentials);
        ISSOVerificationInfoDTO verification = server.login(params);
        if (verification == null && user != null) {
            credentials.setUserName(user);
            credentials.setPassword(password);
            verification = server.login(params);
        }
        return verification;
    }

    @Test
    public void signOnReachesTheIndexPageAndANewSessionOnTheSameDeviceSignsOnAlone() throws Exception {
        FakeBrowser browser = new FakeBrowser();
        ISSOVerificationInfoDTO verification = signOn(browser, "ssouser", "Passw0rd");
        assertEquals(SITE + "/sso/verifyAuth.jsf", verification.getReturnUrl());
        // Posting the encrypted verification code on the verify page redirects back to the
        // original index URL.
        assertEquals(SITE + "/test/index.jsf", browser.request("/sso/verifyAuth.jsf",
                Collections.singletonMap("com.ellavel.sso.verificationCode", verification.getEncryptedVerificationCode())));
        // The verify page was answered by redirect, so it never reached the chain.
        assertFalse(browser.chained);
        assertNull(browser.request("/test/index.jsf"));
        assertTrue(browser.chained);
        assertNotNull(browser.sessionAttributes.get("com.ellavel.sso.accessInfo"));

        // The new browser shares this instance's device details, so the empty-credential login
        // alone must succeed.
        assertNotNull(signOn(new FakeBrowser(), null, null));
    }

    @Test
    public void badInfoTextEndsOnTheErrorPage() throws Exception {
        FakeBrowser browser = new FakeBrowser();
        // These steps only set up the session; their results are not checked.
        browser.request("/test/index.jsf");
        browser.request("/sso/startProcessing.jsf");
        browser.request("/sso/collectInfo.jsf");
        assertEquals("/sso/error.jsf",
                browser.request("/sso/collectInfo.jsf", Collections.singletonMap("infoText", "garbage")));
        assertNull(browser.request("/sso/error.jsf"));
        // The page is bound through call, so ErrorBean can read the current request.
        String message = browser.call("/sso/error.jsf", Collections.emptyMap(), () -> new ErrorBean().getErrorMsg());
        assertEquals("The sign-on could not be completed. Please try again.", message);
    }

    @Test
    public void killSessionPageEndsThePostedSession() throws Exception {
        FakeBrowser user = new FakeBrowser();
        // No container runs the listener, so the user's session is registered with it directly.
        new SSOSessionListener().sessionCreated(new HttpSessionEvent(user.session));
        FakeBrowser ssoServer = new FakeBrowser();
        Map<String, String> sid = Collections.singletonMap("sid", user.sessionId);
        assertNull(ssoServer.request("/sso/killSession.jsf", sid));
        ssoServer.call("/sso/killSession.jsf", sid, () -> {
            // kill reads sid from the bound request of the other browser, as a post from the SSO
            // server would send it.
            new KillSessionBean().kill();
            return null;
        });
        assertTrue(user.invalidated);
    }
}
