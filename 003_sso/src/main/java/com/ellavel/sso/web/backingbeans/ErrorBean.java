/*
 * Turns the exception stored on the shared controller into text for an error view. A BaseException
 * yields its localized message, and anything else falls back to a global message. The bean also
 * exposes the raw exception message and the index page. Both message getters print the stack trace
 * to standard output on every call.
 */
package com.ellavel.sso.web.backingbeans;

import com.ellavel.common.exceptions.BaseException;
import com.ellavel.common.shared.SharedUtils;

public class ErrorBean extends SSOBean {

    private static final String GLOBAL_EXCEPTION = "SSOWebUtilsExceptions.global";

    public ErrorBean() {
    }

    /**
     * When the stored exception is not a BaseException, the cast fails and the exception is
     * swallowed, so it takes the same global-message branch as a missing exception.
     */
    public String getErrorMsg() {
        BaseException exception = null;
        try {
            exception = (BaseException) getController().getException();
            System.out.println("This is Base Error ****************************");
            if (exception != null) {
                exception.printStackTrace();
            }
        } catch (ClassCastException ex) {
            //the exception is not a base exception
        }

        if (exception == null) {
            return SharedUtils.getResourceManager()
                    .getString(GLOBAL_EXCEPTION);
        }
        return SharedUtils.getResourceManager().getString(exception);
    }

    /**
     * Returns an empty string rather than null when no exception is stored.
     */
    public String getExceptionMsg() {
        Throwable exception = getController().getException();
        if (exception != null) {
            exception.printStackTrace();
        }
        System.out.println("This is Base Exception ****************************");
        return (exception == null ? "" : exception.getMessage());
    }

    public String getIndexPage() {
        return getController().getIndexPage();
    }
}
