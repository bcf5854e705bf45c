package com.ellavel.sso;

import com.ellavel.sso.dto.ISSOAuthenticationParamsDTO;
import com.ellavel.sso.exceptions.SSOException;

/**
 * Checks a user's credentials and changes a user's password.
 */
public interface ISSOAuthenticationProvider
{
    void authenticate(ISSOAuthenticationParamsDTO params) throws SSOException;

    void changePassword(ISSOAuthenticationParamsDTO params, String newPassword) throws SSOException;
}
