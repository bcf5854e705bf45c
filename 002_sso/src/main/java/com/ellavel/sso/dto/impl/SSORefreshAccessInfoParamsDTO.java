/*
 * Mutable holder for the values that refresh access information: the request token and a refresh
 * token, both kept as plain strings with no validation.
 */
package com.ellavel.sso.dto.impl;

import com.ellavel.sso.dto.ISSORefreshAccessInfoParamsDTO;

public class SSORefreshAccessInfoParamsDTO implements ISSORefreshAccessInfoParamsDTO
{
    private static final long serialVersionUID = 1L;

    private String requestToken;
    private String refreshToken;

    public void setRequestToken(String requestToken)
    {
        this.requestToken = requestToken;
    }

    public String getRequestToken()
    {
        return requestToken;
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
