/*
 * Reports message key RequestIdIsEmpty in the SSOCoreExceptions bundle with the caller's message.
 */
package com.ellavel.sso.server.exceptions;

public class RequestIdIsEmptyException extends SSOCoreException {
	public static final String MSG_KEY = "RequestIdIsEmpty";
	public RequestIdIsEmptyException(String message) {
		super(MSG_KEY, message);
	}
}
