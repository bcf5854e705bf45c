package com.ellavel.sso.exceptions;

/**
 * Uses message key InvalidAccessToken in the SSOExceptions bundle; callers give only text.
 */
public class SSOInvalidAccessTokenException extends SSOException
{
    private static final long serialVersionUID = 1L;
    public static final String MSG_KEY = "InvalidAccessToken";

    public SSOInvalidAccessTokenException(String message)
    {
        super(MSG_KEY, message);
    }
}
