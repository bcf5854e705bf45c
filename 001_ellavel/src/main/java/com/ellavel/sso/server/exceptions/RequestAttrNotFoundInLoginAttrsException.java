/*
 * Reports message key RequestAttrNotFoundInLoginAttrs in the SSOCoreExceptions bundle, carrying
 * the caller's message text.
 */
package com.ellavel.sso.server.exceptions;

public class RequestAttrNotFoundInLoginAttrsException extends SSOCoreException {
	public static final String MSG_KEY = "RequestAttrNotFoundInLoginAttrs";
	public RequestAttrNotFoundInLoginAttrsException(String message) {
		super(MSG_KEY, message);
	}
}
