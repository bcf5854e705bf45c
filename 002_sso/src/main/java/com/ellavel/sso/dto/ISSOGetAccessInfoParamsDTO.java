package com.ellavel.sso.dto;

import java.io.Serializable;

/**
 * Request token and verification code exchanged for access info.
 */
public interface ISSOGetAccessInfoParamsDTO
    extends Serializable
{
    String getRequestToken();

    String getVerificationCode();
}
