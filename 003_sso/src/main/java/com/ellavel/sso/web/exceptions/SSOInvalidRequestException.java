/*
 * Thrown by the web phases when controller state they need is missing or an unexpected page is
 * requested. Every constructor passes a bundle name, a message key and a default message,
 * optionally with a cause, on to SSOException.
 */
package com.ellavel.sso.web.exceptions;

import com.ellavel.sso.exceptions.SSOException;

public class SSOInvalidRequestException extends SSOException
{

    private static final long serialVersionUID = 1L;
    public static final String BDL_KEY = "SSOWebUtilsExceptions";
    public static final String MSG_KEY = "InvalidRequest";
    public static final String DEF_MSG = "invalid request";

    public SSOInvalidRequestException() {

        super(BDL_KEY, MSG_KEY, DEF_MSG);
    }

    /**
     * The argument is only the default message, while the bundle and the InvalidRequest key stay
     * fixed.
     */
    public SSOInvalidRequestException(String message) {

        super(BDL_KEY, MSG_KEY, message);
    }

    public SSOInvalidRequestException(String message, Throwable e) {

        super(BDL_KEY, MSG_KEY, message, e);
    }

    /**
     * Two strings mean a message key followed by a default message, not a message and a key, and
     * the bundle stays SSOWebUtilsExceptions.
     */
    public SSOInvalidRequestException(String messageKey, String message) {

        super(BDL_KEY, messageKey, message);
    }

    public SSOInvalidRequestException(String messageKey, String message, Throwable e) {

        super(BDL_KEY, messageKey, message, e);
    }

    public SSOInvalidRequestException(String bundleKey, String messageKey, String message) {

        super(bundleKey, messageKey, message);
    }

    public SSOInvalidRequestException(String bundleKey, String messageKey, String message
            , Throwable e) {

        super(bundleKey, messageKey, message, e);
    }
}
