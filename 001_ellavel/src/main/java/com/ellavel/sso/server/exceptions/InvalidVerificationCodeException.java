/*
 * Reports message key InvalidVerificationCode in the SSOCoreExceptions bundle with the caller's
 * message text.
 */
package com.ellavel.sso.server.exceptions;

public class InvalidVerificationCodeException extends SSOCoreException {
	public static final String MSG_KEY = "InvalidVerificationCode";
	public InvalidVerificationCodeException(String message) {
		super(MSG_KEY, message);
	}
}
