package com.ellavel.common.exceptions;

/**
 * Base of the checked exceptions whose text the resource manager can show to a user.
 */
public class BaseException extends Exception {

    private static final long serialVersionUID = 1L;

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
