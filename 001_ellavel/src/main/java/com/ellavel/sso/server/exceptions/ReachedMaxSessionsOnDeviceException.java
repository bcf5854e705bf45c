/*
 * Reports message key ReachedMaxSessionsOnDevice in the SSOCoreExceptions bundle, carrying the
 * caller's message text.
 */
package com.ellavel.sso.server.exceptions;

public class ReachedMaxSessionsOnDeviceException extends SSOCoreException {
	public static final String MSG_KEY = "ReachedMaxSessionsOnDevice";
	public ReachedMaxSessionsOnDeviceException(String message) {
		super(MSG_KEY, message);
	}

}
