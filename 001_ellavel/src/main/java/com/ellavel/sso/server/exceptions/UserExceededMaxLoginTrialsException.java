/*
 * Reports message key UserExceededMaxLoginTrials in the SSOCoreExceptions bundle, carrying the
 * caller's message text.
 */
package com.ellavel.sso.server.exceptions;

public class UserExceededMaxLoginTrialsException extends SSOCoreException {
	public static final String MSG_KEY = "UserExceededMaxLoginTrials";
	public UserExceededMaxLoginTrialsException(String message) {
		super(MSG_KEY, message);
	}
}
