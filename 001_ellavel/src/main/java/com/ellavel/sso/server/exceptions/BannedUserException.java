/*
 * Reports message key BannedUser in the SSOCoreExceptions bundle with the caller's message.
 */
package com.ellavel.sso.server.exceptions;

public class BannedUserException extends SSOCoreException {
	public static final String MSG_KEY = "BannedUser";
	public BannedUserException(String message) {
		super(MSG_KEY, message);
	}
}
