/*
 * Reports message key RequestIdIsInvalid in the SSOCoreExceptions bundle with the caller's message
 * text.
 */
package com.ellavel.sso.server.exceptions;

public class RequestIdIsInvalidException extends SSOCoreException {
	public static final String MSG_KEY = "RequestIdIsInvalid";
	public RequestIdIsInvalidException(String message) {
		super(MSG_KEY, message);
	}
}
