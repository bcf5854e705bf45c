/*
 * Reports message key ReachedMaxUserDevices in the SSOCoreExceptions bundle with the caller's
 * message text.
 */
package com.ellavel.sso.server.exceptions;

public class ReachedMaxUserDevicesException extends SSOCoreException {
	public static final String MSG_KEY = "ReachedMaxUserDevices";
	public ReachedMaxUserDevicesException(String message) {
		super(MSG_KEY, message);
	}

}
