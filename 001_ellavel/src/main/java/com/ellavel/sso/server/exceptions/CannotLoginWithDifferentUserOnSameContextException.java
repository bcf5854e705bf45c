/*
 * Reports message key CannotLoginWithDifferentUserOnSameContext in the SSOCoreExceptions bundle
 * with the caller's message.
 */
package com.ellavel.sso.server.exceptions;

public class CannotLoginWithDifferentUserOnSameContextException extends SSOCoreException {
	public static final String MSG_KEY = "CannotLoginWithDifferentUserOnSameContext";
	public CannotLoginWithDifferentUserOnSameContextException(String message) {
		super(MSG_KEY, message);
	}
}
