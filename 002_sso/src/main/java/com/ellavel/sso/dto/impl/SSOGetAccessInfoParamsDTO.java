/*
 * Mutable holder for the two values needed to get access information: a request token and a
 * verification code, both stored and returned without any checks.
 */
package com.ellavel.sso.dto.impl;

import com.ellavel.sso.dto.ISSOGetAccessInfoParamsDTO;

public class SSOGetAccessInfoParamsDTO implements ISSOGetAccessInfoParamsDTO
{
    private static final long serialVersionUID = 1L;

    private String requestToken;
    private String verificationCode;

    public void setRequestToken(String requestToken)
    {
        this.requestToken = requestToken;
    }

    public String getRequestToken()
    {
        return requestToken;
    }

    public void setVerificationCode(String verificationCode)
    {
        this.verificationCode = verificationCode;
    }

    public String getVerificationCode()
    {
        return verificationCode;
    }

}
