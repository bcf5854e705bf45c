/*
 * Reports message key RequestExpired in the SSOCoreExceptions bundle with the caller's message.
 */
package com.ellavel.sso.server.exceptions;

public class RequestExpiredException extends SSOCoreException {
	public static final String MSG_KEY = "RequestExpired";
	public RequestExpiredException(String message) {
		super(MSG_KEY, message);
	}
}
