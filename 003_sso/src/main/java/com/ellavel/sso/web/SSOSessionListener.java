package com.ellavel.sso.web;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Keeps the web application's live HTTP sessions by id, so that the kill-session page can end one.
 */
public class SSOSessionListener implements HttpSessionListener {

    private static final Map<String, HttpSession> sessions = new ConcurrentHashMap<String, HttpSession>();

    @Override
    public void sessionCreated(HttpSessionEvent event) {
        sessions.put(event.getSession().getId(), event.getSession());
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent event) {
        sessions.remove(event.getSession().getId());
    }

    /**
     * Ends the session with this id; an unknown or null id changes nothing.
     */
    public static void invalidate(String sessionId) {
        HttpSession session = sessionId == null ? null : sessions.get(sessionId);
        if (session != null) {
            session.invalidate();
        }
    }
}
