package com.ellavel.common.web.context;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet context, request and response of the request that the current thread serves.
 * WebContextFilter sets it.
 */
public class WebContext {

    private static final ThreadLocal<WebContext> contexts = new ThreadLocal<WebContext>();

    private final ServletContext servletContext;
    private final HttpServletRequest request;
    private final HttpServletResponse response;

    public WebContext(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response) {
        this.servletContext = servletContext;
        this.request = request;
        this.response = response;
    }

    /**
     * @return the current thread's context, or null outside a request
     */
    public static WebContext get() {
        return contexts.get();
    }

    public static void set(WebContext context) {
        contexts.set(context);
    }

    public static void remove() {
        contexts.remove();
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public void redirect(String url) throws IOException {
        response.sendRedirect(url);
    }
}
