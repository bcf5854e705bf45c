/*
 * Reports a password mismatch under the "WrongPassword" key in the default SSO bundle.
 */
package com.ellavel.sso.exceptions;

public class SSOWrongPasswordException extends SSOException
{
    private static final long serialVersionUID = 1L;
    public static final String MSG_KEY = "WrongPassword";

    public SSOWrongPasswordException(String message)
    {
        super(MSG_KEY, message);
    }
}
