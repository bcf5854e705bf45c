/*
 * Tests the external-authentication mode. Before each test the shared context parameter is set to
 * true, and after each test it is set back to false. The controller's static instance is cleared
 * each time. A server-created external session is presented through a header and a cookie.
 */
package com.ellavel.sso.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ellavel.common.factory.Factory;
import com.ellavel.sso.server.ISSOServer;

import java.lang.reflect.Field;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SSOExternalAuthTest {

    /**
     * Writes the mode into the context parameters all FakeBrowsers read. It also sets the
     * controller's static instance field to null by reflection.
     */
    private static void restartController(String usingExAuth) throws Exception {
        FakeBrowser.contextParams.put("com.ellavel.sso.USING_EX_AUTH", usingExAuth);
        Field instance = SSOWebController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void externalAuthMode() throws Exception {
        restartController("true");
    }

    @After
    public void normalMode() throws Exception {
        restartController("false");
    }

    @Test
    public void headerAndCookieAuthenticateAndNoHeaderDoesNot() throws Exception {
        String encryptedSessionId = ((ISSOServer) Factory.getImplInstance(ISSOServer.class)).createExternalSession("ext");
        FakeBrowser browser = new FakeBrowser();
        browser.headers.put("OAM_REMOTE_USER", "ext");
        browser.cookies = new Cookie[] { new Cookie("BG_SSO_EX_SESSION_ID", encryptedSessionId) };
        // Null means the page was served without a redirect; the session then holds access info
        // carrying the same encrypted id.
        assertNull(browser.request("/test/index.jsf"));
        Map<?, ?> accessInfo = (Map<?, ?>) browser.sessionAttributes.get("com.ellavel.sso.accessInfo");
        assertEquals(encryptedSessionId, accessInfo.get("EncryptedSessionId"));

        FakeBrowser anonymous = new FakeBrowser();
        anonymous.cookies = browser.cookies;
        // The same cookie without the user header is redirected to the error page.
        assertEquals("/sso/error.jsf", anonymous.request("/test/index.jsf"));
    }
}
