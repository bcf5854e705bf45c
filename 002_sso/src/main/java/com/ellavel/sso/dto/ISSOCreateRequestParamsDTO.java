/*
 * Input to createRequest: the client's key, password and session id, its return URL and its
 * attributes.
 */
package com.ellavel.sso.dto;

import java.io.Serializable;

/**
 * Input for creating an SSO request.
 */
public interface ISSOCreateRequestParamsDTO
    extends Serializable
{
    String getClientKey();

    String getClientPassword();

    String getClientSessionId();

    String getClientReturnUrl();

    ISSOAttributeDTO[] getAttributes();
}
