package com.ellavel.sso.dto;

import java.io.Serializable;

/**
 * A created SSO request, as the client sees it.
 */
public interface ISSORequestInfoDTO
    extends Serializable
{
    String getRequestId();

    String getRequestToken();

    String getSecret();

    String getSecretSalt();

    String getAuthenticationUrl();
}
