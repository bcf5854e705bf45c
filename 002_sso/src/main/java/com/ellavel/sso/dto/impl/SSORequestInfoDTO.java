/*
 * Mutable holder describing a created request: its identifier, its token, a secret with its salt,
 * and an authentication URL. Each field is set and read on its own, so any rule that links them,
 * such as the salt matching the secret, is left to the code that fills this object.
 */
package com.ellavel.sso.dto.impl;

import com.ellavel.sso.dto.ISSORequestInfoDTO;

public class SSORequestInfoDTO implements ISSORequestInfoDTO
{
    private static final long serialVersionUID = 1L;

    private String requestId;
    private String requestToken;
    /**
     * Stored as plain text. The getter hands it back as is, and nothing in this class hides it or
     * clears it.
     */
    private String secret;
    /**
     * Kept in a separate field from the secret. Nothing in this class pairs the two values or
     * checks them against each other.
     */
    private String secretSalt;
    private String authenticationUrl;

    public void setRequestId(String requestId)
    {
        this.requestId = requestId;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public void setRequestToken(String requestToken)
    {
        this.requestToken = requestToken;
    }

    public String getRequestToken()
    {
        return requestToken;
    }

    public void setSecret(String secret)
    {
        this.secret = secret;
    }

    public String getSecret()
    {
        return secret;
    }

    public void setSecretSalt(String secretSalt)
    {
        this.secretSalt = secretSalt;
    }

    public String getSecretSalt()
    {
        return secretSalt;
    }

    public void setAuthenticationUrl(String authenticationUrl)
    {
        this.authenticationUrl = authenticationUrl;
    }

    public String getAuthenticationUrl()
    {
        return authenticationUrl;
    }
}
