/*
 * Reports message key InvalidAttribute in the SSOCoreExceptions bundle with the caller's message.
 */
package com.ellavel.sso.server.exceptions;

public class InvalidAttributeException extends SSOCoreException {
	public static final String MSG_KEY = "InvalidAttribute";
	public InvalidAttributeException(String message) {
		super(MSG_KEY, message);
	}
}
