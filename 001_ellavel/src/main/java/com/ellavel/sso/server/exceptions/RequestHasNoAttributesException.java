/*
 * Reports message key RequestHasNoAttributes in the SSOCoreExceptions bundle with the caller's
 * message text.
 */
package com.ellavel.sso.server.exceptions;

public class RequestHasNoAttributesException extends SSOCoreException {
	public static final String MSG_KEY = "RequestHasNoAttributes";
	public RequestHasNoAttributesException(String message) {
		super(MSG_KEY, message);
	}
}
