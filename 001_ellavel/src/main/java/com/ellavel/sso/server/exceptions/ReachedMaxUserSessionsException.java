/*
 * Reports message key ReachedMaxUserSessions in the SSOCoreExceptions bundle with the caller's
 * message text.
 */
package com.ellavel.sso.server.exceptions;

public class ReachedMaxUserSessionsException extends SSOCoreException {
	public static final String MSG_KEY = "ReachedMaxUserSessions";
	public ReachedMaxUserSessionsException(String message) {
		super(MSG_KEY, message);
	}

}
