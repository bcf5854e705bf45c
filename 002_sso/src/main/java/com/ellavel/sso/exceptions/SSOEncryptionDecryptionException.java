/*
 * Wraps an encryption or decryption failure under the "EncryptionDecryption" key and keeps the
 * original cause.
 */
package com.ellavel.sso.exceptions;

public class SSOEncryptionDecryptionException extends SSOException
{
    private static final long serialVersionUID = 1L;
    public static final String MSG_KEY = "EncryptionDecryption";

    public SSOEncryptionDecryptionException(String message, Throwable e)
    {
        super(MSG_KEY, message, e);
    }
}
