/*
 * Reports an unknown user under the "UserNotExists" key in the default SSO bundle.
 */
package com.ellavel.sso.exceptions;

public class SSOUserNotExistsException extends SSOException
{
    private static final long serialVersionUID = 1L;
    public static final String MSG_KEY = "UserNotExists";

    public SSOUserNotExistsException(String message)
    {
        super(MSG_KEY, message);
    }
}
