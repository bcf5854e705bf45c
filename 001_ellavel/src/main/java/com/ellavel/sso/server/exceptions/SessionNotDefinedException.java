/*
 * Reports message key SessionNotDefined in the SSOCoreExceptions bundle with the caller's message
 * text.
 */
package com.ellavel.sso.server.exceptions;

public class SessionNotDefinedException extends SSOCoreException {
	public static final String MSG_KEY = "SessionNotDefined";
	public SessionNotDefinedException(String message) {
		super(MSG_KEY, message);
	}

}
