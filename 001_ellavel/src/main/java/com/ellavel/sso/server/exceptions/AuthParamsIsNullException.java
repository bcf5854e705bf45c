/*
 * Exception reporting message key AuthParamsIsNull from the SSOCoreExceptions bundle with a
 * caller-given message.
 */
package com.ellavel.sso.server.exceptions;

public class AuthParamsIsNullException extends SSOCoreException {

	public static final String MSG_KEY = "AuthParamsIsNull";

	public AuthParamsIsNullException(String message) {
		super(MSG_KEY, message);
	}

}
