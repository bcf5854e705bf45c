/*
 * Reports message key RequestNotDefined in the SSOCoreExceptions bundle with the caller's message
 * text.
 */
package com.ellavel.sso.server.exceptions;

public class RequestNotDefinedException extends SSOCoreException {
	public static final String MSG_KEY = "RequestNotDefined";
	public RequestNotDefinedException(String message) {
		super(MSG_KEY, message);
	}
}
