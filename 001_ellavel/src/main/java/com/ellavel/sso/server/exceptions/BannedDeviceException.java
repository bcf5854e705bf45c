/*
 * Reports message key BannedDevice in the SSOCoreExceptions bundle with the caller's message.
 */
package com.ellavel.sso.server.exceptions;

public class BannedDeviceException extends SSOCoreException {
	public static final String MSG_KEY = "BannedDevice";
	public BannedDeviceException(String message) {
		super(MSG_KEY, message);
	}
}
