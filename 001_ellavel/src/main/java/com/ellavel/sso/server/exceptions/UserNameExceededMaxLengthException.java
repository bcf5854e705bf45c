/*
 * Reports message key UserNameExceededMaxLength in the SSOCoreExceptions bundle, carrying the
 * caller's message text.
 */
package com.ellavel.sso.server.exceptions;

public class UserNameExceededMaxLengthException extends SSOCoreException {
	public static final String MSG_KEY = "UserNameExceededMaxLength";
	public UserNameExceededMaxLengthException(String message) {
		super(MSG_KEY, message);
	}
}
