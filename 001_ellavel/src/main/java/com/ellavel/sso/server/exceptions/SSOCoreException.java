/*
 * Base for the server's exceptions, handing a bundle key, a message key and a message, optionally
 * with a cause, up to SSOException. Constructors that take no bundle key use SSOCoreExceptions,
 * and those that take no message key use General.
 */
package com.ellavel.sso.server.exceptions;

import com.ellavel.sso.exceptions.SSOException;

public class SSOCoreException extends SSOException {

	public static final String BDL_KEY = "SSOCoreExceptions";

	public SSOCoreException() {
		super(BDL_KEY, "General", "An error occured in the sso server");
	}

	public SSOCoreException(String message) {
		super(BDL_KEY, "General", message);
	}

	public SSOCoreException(String message, Throwable e) {
		super(BDL_KEY, "General", message, e);
	}

	/**
	 * Each subclass in this package calls this with its own MSG_KEY, so all of them share the
	 * SSOCoreExceptions bundle.
	 */
	public SSOCoreException(String messageKey, String message) {
		super(BDL_KEY, messageKey, message);
	}

	public SSOCoreException(String messageKey, String message, Throwable e) {
		super(BDL_KEY, messageKey, message, e);
	}

	public SSOCoreException(String bundleKey, String messageKey, String message) {
		super(bundleKey, messageKey, message);
	}

	public SSOCoreException(String bundleKey, String messageKey, String message, Throwable e) {
		super(bundleKey, messageKey, message, e);
	}

}
