/*
 * Mutable holder for the token pair that getAccessInfo and refreshAccessInfo return.
 */
package com.ellavel.sso.dto.impl;

import com.ellavel.sso.dto.ISSOAccessInfoDTO;

/**
 * Access info: an access token plus a refresh token.
 */
public class SSOAccessInfoDTO implements ISSOAccessInfoDTO
{
    private static final long serialVersionUID = 1L;

    /**
     * Both tokens stay null until their setters are called.
     */
    private String accessToken;
    private String refreshToken;

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setRefreshToken(String refreshToken)
    {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken()
    {
        return refreshToken;
    }

}
