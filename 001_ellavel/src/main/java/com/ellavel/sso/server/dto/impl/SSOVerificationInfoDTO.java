/*
 * Mutable implementation of ISSOVerificationInfoDTO whose setters store values unchanged for the
 * getters to return.
 */
package com.ellavel.sso.server.dto.impl;

import com.ellavel.sso.server.dto.ISSOVerificationInfoDTO;

public class SSOVerificationInfoDTO
    implements ISSOVerificationInfoDTO
{
    /**
     * Both fields stay null until set, so a fresh instance returns null from each getter.
     */
    private String encryptedVerificationCode;
    private String returnUrl;

    public void setEncryptedVerificationCode( String encryptedVerificationCode )
    {
        this.encryptedVerificationCode = encryptedVerificationCode;
    }

    public String getEncryptedVerificationCode()
    {
        return encryptedVerificationCode;
    }

    public void setReturnUrl( String returnUrl )
    {
        this.returnUrl = returnUrl;
    }

    public String getReturnUrl()
    {
        return returnUrl;
    }
}
