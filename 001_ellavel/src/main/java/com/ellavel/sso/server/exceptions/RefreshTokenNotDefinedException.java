/*
 * Reports message key RefreshTokenNotDefined in the SSOCoreExceptions bundle with the caller's
 * message text.
 */
package com.ellavel.sso.server.exceptions;

public class RefreshTokenNotDefinedException extends SSOCoreException {
	public static final String MSG_KEY = "RefreshTokenNotDefined";
	public RefreshTokenNotDefinedException(String message) {
		super(MSG_KEY, message);
	}

}
