package com.ellavel.sso.dto;

import java.io.Serializable;

/**
 * Request token and refresh token that renew access info.
 */
public interface ISSORefreshAccessInfoParamsDTO
    extends Serializable
{
    String getRequestToken();

    String getRefreshToken();
}
