/*
 * Stand-in for the browser that hosts SSOCollectInfoApplet: it plays the page's part for the
 * applet's javascript: URLs. Needs a display (run it under xvfb-run); see README.md.
 */
package com.ellavel.sso.stubs;

import com.ellavel.sso.collectinfo.applet.SSOCollectInfoApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Runs the applet's init and prints what the page's setInfoAppletInfo would receive (the infoText
 * that the collect-info page posts), then that setInfoAppletDone was called.
 */
public class AppletHost {

    private static final String INFO_CALL = "javascript:setInfoAppletInfo('";

    public static void main(String[] args) {
        // javascript: URLs are only shown to the page, never opened
        URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                throw new IOException("javascript: URLs are not opened");
            }
        });
        AppletContext context = (AppletContext) Proxy.newProxyInstance(AppletHost.class.getClassLoader(),
                new Class<?>[] { AppletContext.class }, (proxy, method, methodArgs) -> {
                    if (method.getName().equals("showDocument")) {
                        showDocument(methodArgs[0].toString());
                    }
                    return null;
                });
        AppletStub stub = (AppletStub) Proxy.newProxyInstance(AppletHost.class.getClassLoader(),
                new Class<?>[] { AppletStub.class }, (proxy, method, methodArgs) -> {
                    return method.getName().equals("getAppletContext") ? context : null;
                });
        SSOCollectInfoApplet applet = new SSOCollectInfoApplet();
        applet.setStub(stub);
        applet.init();
        System.exit(0);
    }

    private static void showDocument(String url) {
        if (url.startsWith(INFO_CALL)) {
            System.out.println(url.substring(INFO_CALL.length(), url.length() - 2));
        } else {
            System.out.println(url.substring("javascript:".length()) + " called");
        }
    }
}
