/*
 * Reports message key VerificationCodeNotDefined in the SSOCoreExceptions bundle, carrying the
 * caller's message text.
 */
package com.ellavel.sso.server.exceptions;

public class VerificationCodeNotDefinedException extends SSOCoreException {
	public static final String MSG_KEY = "VerificationCodeNotDefined";
	public VerificationCodeNotDefinedException(String message) {
		super(MSG_KEY, message);
	}
}
