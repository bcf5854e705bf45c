/*
 * Base of the SSO exception family. Every constructor forwards to Base2Exception as a bundle key,
 * a message key, a message, and an optional cause. Overloads without a bundle key use
 * "SSOExceptions", and those also without a message key use "General".
 */
package com.ellavel.sso.exceptions;

import com.ellavel.common.exceptions.Base2Exception;

public class SSOException extends Base2Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Default bundle name that every subclass here passes on through the two-key or one-key
     * constructors.
     */
    public static final String BDL_KEY = "SSOExceptions";

    public static final String DEF_MSG = "An error occured in the sso server";

    /**
     * Gives the "General" key with DEF_MSG, so a bare throw still carries readable text.
     */
    public SSOException()
    {
        super(BDL_KEY, "General", DEF_MSG);
    }

    public SSOException(String message)
    {
        super(BDL_KEY, "General", message);
    }

    public SSOException(String message, Throwable e)
    {
        super(BDL_KEY, "General", message, e);
    }

    /**
     * Used by most subclasses to plug in their own MSG_KEY while keeping the default bundle.
     */
    public SSOException(String messageKey, String message)
    {
        super(BDL_KEY, messageKey, message);
    }

    public SSOException(String messageKey, String message, Throwable e)
    {
        super(BDL_KEY, messageKey, message, e);
    }

    /**
     * Lets a caller point at a bundle other than "SSOExceptions".
     */
    public SSOException(String bundleKey, String messageKey, String message)
    {
        super(bundleKey, messageKey, message);
    }

    public SSOException(String bundleKey, String messageKey, String message, Throwable e)
    {
        super(bundleKey, messageKey, message, e);
    }
}
