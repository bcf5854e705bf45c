/*
 * Reports an unauthorized client under the message key "ClientNotAuthorized", with a
 * caller-supplied message.
 */
package com.ellavel.sso.exceptions;

public class SSOClientNotAuthorizedException extends SSOException
{
    private static final long serialVersionUID = 1L;
    public static final String MSG_KEY = "ClientNotAuthorized";

    public SSOClientNotAuthorizedException(String message)
    {
        super(MSG_KEY, message);
    }
}
