/*
 * Unchecked, so the settings loaders, the factory and the DAO and entity lookups can throw it
 * without declaring it.
 */
package com.ellavel.common.exceptions;

/**
 * A missing or wrong setting.
 */
public class ConfigException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
