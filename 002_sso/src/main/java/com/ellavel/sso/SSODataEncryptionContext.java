package com.ellavel.sso;

import com.ellavel.sso.exceptions.SSOException;

/**
 * Encryption with the application's own data key, for values kept in settings files such as the
 * client password.
 */
public class SSODataEncryptionContext extends SSOEncryptionContext
{
    private static final long serialVersionUID = 1L;

    private static final String DATA_KEY = "com.ellavel.sso.data-key";
    private static final String DATA_SALT = "com.ellavel.sso.data-salt";

    public SSODataEncryptionContext() throws SSOException
    {
        super(DATA_KEY, DATA_SALT);
    }
}
