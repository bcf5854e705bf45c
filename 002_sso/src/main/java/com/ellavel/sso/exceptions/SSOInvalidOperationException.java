package com.ellavel.sso.exceptions;

/**
 * Uses message key InvalidOperation in the SSOExceptions bundle; callers give only text.
 */
public class SSOInvalidOperationException extends SSOException
{
    private static final long serialVersionUID = 1L;
    public static final String MSG_KEY = "InvalidOperation";

    public SSOInvalidOperationException(String message)
    {
        super(MSG_KEY, message);
    }
}
