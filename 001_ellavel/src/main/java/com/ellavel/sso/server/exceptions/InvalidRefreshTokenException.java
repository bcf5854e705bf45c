/*
 * Reports message key InvalidRefreshToken in the SSOCoreExceptions bundle with the caller's
 * message text.
 */
package com.ellavel.sso.server.exceptions;

public class InvalidRefreshTokenException extends SSOCoreException {
	public static final String MSG_KEY = "InvalidRefreshToken";
	public InvalidRefreshTokenException(String message) {
		super(MSG_KEY, message);
	}
}
