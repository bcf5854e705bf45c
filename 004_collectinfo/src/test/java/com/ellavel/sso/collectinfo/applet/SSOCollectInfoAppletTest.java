/*
 * Hosts the applet through proxy stubs and records each URL it asks the page to show. Running init
 * must produce two calls: one passing the collected details to setInfoAppletInfo, then
 * setInfoAppletDone. The test decodes and deserializes the details and checks the OS and user
 * entries against system properties. It also checks that a local IP entry is present.
 */
package com.ellavel.sso.collectinfo.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.ellavel.common.util.Base64Utils;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SSOCollectInfoAppletTest {

    /**
     * Runs init as a page would host it (needs a display: run under xvfb-run) and reads back the
     * map that the page's setInfoAppletInfo receives.
     */
    @Test
    public void initHandsTheCollectedDetailsToThePage() throws Exception {
        // Skipped without a display, since the applet needs one.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Other protocols get null and keep their default handlers. The javascript handler only
        // lets such URLs be built; opening one throws. The factory can be set only once per JVM.
        URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                throw new IOException();
            }
        });
        List<String> shown = new ArrayList<String>();
        // Every call on the context is recorded by its first argument, which is the shown URL.
        AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { AppletContext.class }, (proxy, method, args) -> {
                    shown.add(args[0].toString());
                    return null;
                });
        SSOCollectInfoApplet applet = new SSOCollectInfoApplet();
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { AppletStub.class }, (proxy, method, args) -> context));
        applet.init();

        assertEquals(2, shown.size());
        assertEquals("javascript:setInfoAppletDone()", shown.get(1));
        String prefix = "javascript:setInfoAppletInfo('";
        assertTrue(shown.get(0).startsWith(prefix));
        // Cuts the prefix and the two trailing characters, the closing quote and parenthesis,
        // leaving the Base64 text.
        String info = shown.get(0).substring(prefix.length(), shown.get(0).length() - 2);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64Utils.decodeFast(info)))) {
            Map<?, ?> map = (Map<?, ?>) in.readObject();
            assertEquals(System.getProperty("os.name"), map.get("OS-NAME"));
            assertEquals(System.getProperty("user.name"), map.get("OS-USR-NAME"));
            assertTrue(map.containsKey("L-H-IP"));
        }
    }
}
