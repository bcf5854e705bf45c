package com.ellavel.sso.dto;

import java.io.Serializable;

/**
 * Credentials that a user signs in with.
 */
public interface ISSOAuthenticationParamsDTO
    extends Serializable
{
    String getUserName();

    String getPassword();
}
