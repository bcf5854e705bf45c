package com.ellavel.sso.dto;

import java.io.Serializable;

/**
 * Access and refresh token issued for a signed-in request.
 */
public interface ISSOAccessInfoDTO
    extends Serializable
{
    String getAccessToken();

    String getRefreshToken();
}
