/*
 * Read-only, serializable view of login parameters: a request id in plain and encrypted form, an
 * attribute array and authentication params.
 */
package com.ellavel.sso.server.dto;

import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSOAuthenticationParamsDTO;

import java.io.Serializable;

public interface ISSOLoginParamsDTO
    extends Serializable
{
    String getRequestId();

    String getEncryptedRequestId();

    ISSOAttributeDTO[] getAttributes();

    ISSOAuthenticationParamsDTO getAuthenticationParams();
}
