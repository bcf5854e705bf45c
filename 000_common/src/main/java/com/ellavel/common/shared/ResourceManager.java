package com.ellavel.common.shared;

import com.ellavel.common.exceptions.Base2Exception;
import com.ellavel.common.exceptions.BaseException;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts from properties bundles, in the default locale.
 */
public class ResourceManager {

    /**
     * @param key the bundle name and the message key, joined by the first dot ("Bundle.key")
     * @return the text, or the key itself when the bundle has none
     */
    public String getString(String key) {
        int dot = key.indexOf('.');
        return getString(key.substring(0, dot), key.substring(dot + 1), key);
    }

    /**
     * The text of the exception's bundle and message key, or its own message when there is none.
     */
    public String getString(BaseException exception) {
        if (exception instanceof Base2Exception) {
            Base2Exception e = (Base2Exception) exception;
            return getString(e.getBundleKey(), e.getMessageKey(), e.getMessage());
        }
        return exception.getMessage();
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    private String getString(String bundleName, String key, String defaultText) {
        try {
            return ResourceBundle.getBundle(bundleName, getLocale()).getString(key);
        } catch (MissingResourceException e) {
            return defaultText;
        }
    }
}
