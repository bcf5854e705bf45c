/*
 * Reports message key RequestAttrsDoesNotMatchLoginAttrs from the SSOCoreExceptions bundle,
 * carrying the caller's own message text.
 */
package com.ellavel.sso.server.exceptions;

public class RequestAttrsDoesNotMatchLoginAttrsException extends SSOCoreException {
	public static final String MSG_KEY = "RequestAttrsDoesNotMatchLoginAttrs";
	public RequestAttrsDoesNotMatchLoginAttrsException(String message) {
		super(MSG_KEY, message);
	}
}
