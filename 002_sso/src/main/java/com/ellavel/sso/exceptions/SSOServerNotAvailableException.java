/*
 * Signals that the SSO server cannot be reached, using the "ServerNotAvailable" message key.
 */
package com.ellavel.sso.exceptions;

public class SSOServerNotAvailableException extends SSOException
{
    private static final long serialVersionUID = 1L;
    public static final String MSG_KEY = "ServerNotAvailable";

    public SSOServerNotAvailableException(String message)
    {
        super(MSG_KEY, message);
    }
}
