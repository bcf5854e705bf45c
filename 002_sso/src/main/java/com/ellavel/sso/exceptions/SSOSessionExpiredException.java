/*
 * Reports an expired session under the "SessionExpired" key in the default SSO bundle.
 */
package com.ellavel.sso.exceptions;

public class SSOSessionExpiredException extends SSOException
{
    private static final long serialVersionUID = 1L;
    public static final String MSG_KEY = "SessionExpired";

    public SSOSessionExpiredException(String message)
    {
        super(MSG_KEY, message);
    }
}
