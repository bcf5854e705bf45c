/*
 * Reports message key ReachedMaxUserSessionsOnDevice in the SSOCoreExceptions bundle, carrying the
 * caller's message text.
 */
package com.ellavel.sso.server.exceptions;

public class ReachedMaxUserSessionsOnDeviceException extends SSOCoreException {
	public static final String MSG_KEY = "ReachedMaxUserSessionsOnDevice";
	public ReachedMaxUserSessionsOnDeviceException(String message) {
		super(MSG_KEY, message);
	}

}
