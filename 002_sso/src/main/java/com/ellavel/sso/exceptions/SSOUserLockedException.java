/*
 * Reports a locked user account under the "UserLocked" key in the default SSO bundle.
 */
package com.ellavel.sso.exceptions;

public class SSOUserLockedException extends SSOException
{
    private static final long serialVersionUID = 1L;
    public static final String MSG_KEY = "UserLocked";

    public SSOUserLockedException(String message)
    {
        super(MSG_KEY, message);
    }
}
