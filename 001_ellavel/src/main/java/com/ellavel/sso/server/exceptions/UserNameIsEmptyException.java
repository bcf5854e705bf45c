/*
 * Reports message key UserNameIsEmpty in the SSOCoreExceptions bundle with the caller's message.
 */
package com.ellavel.sso.server.exceptions;

public class UserNameIsEmptyException extends SSOCoreException {
	public static final String MSG_KEY = "UserNameIsEmpty";
	public UserNameIsEmptyException(String message) {
		super(MSG_KEY, message);
	}
}
