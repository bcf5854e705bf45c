/*
 * Fakes one browser session so that tests can drive the web application's filters without a
 * container. Every servlet object is a dynamic proxy that answers a few methods and returns null
 * for the rest. call builds a fake request and response from the browser's URI, parameters,
 * headers, cookies and session, binds them in WebContext, and runs the given code. request uses
 * call to run TestFilter and reports the first redirect. Session attributes, the invalidated flag
 * and the chained flag live on the browser, so tests can read them afterwards.
 */
package com.ellavel.sso.web;

import com.ellavel.common.web.context.WebContext;
import com.ellavel.sso.test.TestFilter;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One browser session against the web application's filters, with the servlet objects faked: the
 * context parameters come from web.xml, the application is at the root of http://localhost:8080.
 */
public class FakeBrowser {

    /**
     * Relative path, so tests must run from the module directory.
     */
    private static final String WEBAPP = "src/main/webapp";
    /**
     * Read once when the class loads. It is public and mutable, and SSOExternalAuthTest changes an
     * entry in it that all browsers then see.
     */
    public static final Map<String, String> contextParams = readContextParams();

    public final Map<String, Object> sessionAttributes = new HashMap<String, Object>();
    public final String sessionId = UUID.randomUUID().toString();
    /**
     * Set by invalidate; the attributes are left as they were.
     */
    public boolean invalidated;
    /**
     * Any other method returns null, so a call to a method with a primitive return type throws
     * NullPointerException.
     */
    public final HttpSession session = fake(HttpSession.class, (proxy, method, args) -> {
        switch (method.getName()) {
        case "getId":
            return sessionId;
        case "getAttribute":
            return sessionAttributes.get(args[0]);
        case "setAttribute":
            return sessionAttributes.put((String) args[0], args[1]);
        case "removeAttribute":
            return sessionAttributes.remove(args[0]);
        case "invalidate":
            invalidated = true;
            return null;
        default:
            return null;
        }
    });
    public final Map<String, String> headers = new HashMap<String, String>();
    /**
     * Stays null until a test sets it, which is how getCookies reports a request with no cookies.
     */
    public Cookie[] cookies;
    /**
     * Set when the filter passes the request down the chain, meaning the page itself would be
     * served.
     */
    public boolean chained;

    /**
     * Static, so all browsers share one context.
     */
    private static final ServletContext servletContext = fake(ServletContext.class, (proxy, method, args) -> {
        switch (method.getName()) {
        case "getInitParameter":
            return contextParams.get(args[0]);
        case "getRealPath":
            return new File(WEBAPP + args[0]).getPath();
        default:
            return null;
        }
    });

    /**
     * Requests a page through the WebContext binding and TestFilter.
     *
     * @return where the response redirects to, or null when the page is served
     */
    public String request(String uri, Map<String, String> params) throws Exception {
        // Cleared first, so the flag only reflects this request.
        chained = false;
        return call(uri, params, () -> {
            WebContext context = WebContext.get();
            new TestFilter().doFilter(context.getRequest(), context.getResponse(),
                    fake(FilterChain.class, (proxy, method, args) -> chained = true));
            // Read after the filter returns; call resets it and the response fake fills it in.
            return redirect;
        });
    }

    private String redirect;

    /**
     * Runs code, such as a page's bean, while this browser's request for the page is bound.
     */
    public <T> T call(String uri, Map<String, String> params, Callable<T> code) throws Exception {
        // Cleared so that a redirect from an earlier request is not reported again.
        redirect = null;
        HttpServletRequest request = fake(HttpServletRequest.class, (proxy, method, args) -> {
            switch (method.getName()) {
            case "getRequestURI":
                return uri;
            case "getRequestURL":
                return new StringBuffer("http://localhost:8080" + uri);
            case "getContextPath":
                // An empty context path places the application at the server root.
                return "";
            case "getSession":
                return session;
            case "getParameter":
                return params.get(args[0]);
            case "getHeader":
                return headers.get(args[0]);
            case "getCookies":
                return cookies;
            case "getRemoteAddr":
            case "getRemoteHost":
                return "127.0.0.1";
            default:
                return null;
            }
        });
        HttpServletResponse response = fake(HttpServletResponse.class, (proxy, method, args) -> {
            // Only the first sendRedirect is kept; later ones are ignored.
            if (method.getName().equals("sendRedirect") && redirect == null) {
                redirect = (String) args[0];
            }
            return null;
        });
        WebContext.set(new WebContext(servletContext, request, response));
        try {
            return code.call();
        } finally {
            // Unbinds even when the code throws, so a failed call leaves nothing bound for the
            // next one.
            WebContext.remove();
        }
    }

    public String request(String uri) throws Exception {
        return request(uri, new HashMap<String, String>());
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(FakeBrowser.class.getClassLoader(), new Class<?>[] { type }, handler);
    }

    /**
     * Any error here is thrown from the static initializer, so the first use of the class fails
     * with ExceptionInInitializerError.
     */
    private static Map<String, String> readContextParams() {
        Map<String, String> params = new HashMap<String, String>();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(WEBAPP + "/WEB-INF/web.xml"));
            NodeList list = doc.getElementsByTagName("context-param");
            for (int i = 0; i < list.getLength(); i++) {
                Element param = (Element) list.item(i);
                // Takes the first name and value of each context-param; a repeated name keeps the
                // last value.
                params.put(param.getElementsByTagName("param-name").item(0).getTextContent(),
                        param.getElementsByTagName("param-value").item(0).getTextContent());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return params;
    }
}
