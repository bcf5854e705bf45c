/*
 * Reports a badly formed password. Unlike its siblings, it mirrors all seven SSOException
 * constructors. Those without a message key use MSG_KEY, and those without a bundle key use the
 * inherited BDL_KEY.
 */
package com.ellavel.sso.exceptions;

public class SSOInvalidPasswordFormatException extends SSOException
{
    private static final long serialVersionUID = 1L;

    public static final String MSG_KEY = "InvalidPasswordFormat";

    /**
     * Hides the parent's DEF_MSG with identical text, and only the no-argument constructor uses
     * it.
     */
    public static final String DEF_MSG = "An error occured in the sso server";

    public SSOInvalidPasswordFormatException()
    {
        super(BDL_KEY, MSG_KEY, DEF_MSG);
    }

    public SSOInvalidPasswordFormatException(String message)
    {
        super(BDL_KEY, MSG_KEY, message);
    }

    public SSOInvalidPasswordFormatException(String message, Throwable e)
    {
        super(BDL_KEY, MSG_KEY, message, e);
    }

    /**
     * The given messageKey takes the place of MSG_KEY, so a caller can file this error under
     * another key in the SSO bundle.
     */
    public SSOInvalidPasswordFormatException(String messageKey, String message)
    {
        super(BDL_KEY, messageKey, message);
    }

    public SSOInvalidPasswordFormatException(String messageKey, String message, Throwable e)
    {
        super(BDL_KEY, messageKey, message, e);
    }

    /**
     * Both keys come from the caller, so neither BDL_KEY nor MSG_KEY is applied.
     */
    public SSOInvalidPasswordFormatException(String bundleKey, String messageKey, String message)
    {
        super(bundleKey, messageKey, message);
    }

    public SSOInvalidPasswordFormatException(String bundleKey, String messageKey, String message, Throwable e)
    {
        super(bundleKey, messageKey, message, e);
    }
}
