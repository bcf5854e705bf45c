/*
 * Reports message key MissingRequiredAttribute in the SSOCoreExceptions bundle with the caller's
 * message text.
 */
package com.ellavel.sso.server.exceptions;

public class MissingRequiredAttributeException extends SSOCoreException {
	public static final String MSG_KEY = "MissingRequiredAttribute";
	public MissingRequiredAttributeException(String message) {
		super(MSG_KEY, message);
	}
}
