package com.ellavel.common.exceptions;

/**
 * An exception whose text is looked up by a bundle key and a message key; the plain message is the
 * default text when the bundle has no such key.
 */
public class Base2Exception extends BaseException {

    private static final long serialVersionUID = 1L;

    private final String bundleKey;
    private final String messageKey;

    public Base2Exception(String bundleKey, String messageKey, String message) {
        super(message);
        this.bundleKey = bundleKey;
        this.messageKey = messageKey;
    }

    public Base2Exception(String bundleKey, String messageKey, String message, Throwable cause) {
        super(message, cause);
        this.bundleKey = bundleKey;
        this.messageKey = messageKey;
    }

    public String getBundleKey() {
        return bundleKey;
    }

    public String getMessageKey() {
        return messageKey;
    }
}
