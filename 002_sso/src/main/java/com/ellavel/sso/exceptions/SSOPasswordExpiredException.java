/*
 * Reports an expired password under the "PasswordExpired" key in the default SSO bundle.
 */
package com.ellavel.sso.exceptions;

public class SSOPasswordExpiredException extends SSOException
{
    private static final long serialVersionUID = 1L;
    public static final String MSG_KEY = "PasswordExpired";

    public SSOPasswordExpiredException(String message)
    {
        super(MSG_KEY, message);
    }
}
