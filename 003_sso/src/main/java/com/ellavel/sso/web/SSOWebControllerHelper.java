/*
 * Static accessors that reach the servlet context, request, response and session through the
 * WebContext bound to the current call. This lets the SSO controller work without being passed
 * servlet objects. Most getters return null when there is no WebContext, while session access
 * creates the session on demand.
 */
package com.ellavel.sso.web;

import com.ellavel.common.web.context.WebContext;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class SSOWebControllerHelper {

    public static ServletContext getServletContext() {
        WebContext context = WebContext.get();
        return context == null ? null : context.getServletContext();
    }

    public static HttpServletRequest getRequest() {
        WebContext context = WebContext.get();
        return context == null ? null : context.getRequest();
    }

    public static HttpServletResponse getResponse() {
        WebContext context = WebContext.get();
        return context == null ? null : context.getResponse();
    }

    public static HttpSession getSession() {
        WebContext context = WebContext.get();
        // Passing true creates a session if none exists, so callers never receive null while a
        // context is present.
        return context == null ? null : context.getRequest().getSession(true);
    }

    public static String getRequestedPage() {
        WebContext context = WebContext.get();
        return context == null ? null : context.getRequest().getRequestURI();
    }

    /**
     * Returns null when there is no WebContext; otherwise even a read creates the session.
     */
    public static Object getSessionAttribute(String name) {

        WebContext context = WebContext.get();
        return context == null ? null : getSession().getAttribute(name);
    }

    /**
     * Requires a current WebContext. A null value removes the attribute, so cleared keys are
     * absent from the session rather than holding null.
     */
    public static void setSessionAttribute(String name, Object value) {
        HttpSession session = getSession();
        session.setAttribute(name, value);
        if (value == null)
            session.removeAttribute(name);
    }

    /**
     * Throws IllegalStateException outside a web call; otherwise the WebContext performs the
     * redirect.
     */
    public static void sendRedirect(String url) throws IOException {
        WebContext context = WebContext.get();
        if (context == null)
            throw new IllegalStateException();
        context.redirect(url);
    }
}
