/*
 * Mutable implementation of ISSOLoginParamsDTO: each setter stores its argument as given and the
 * matching getter returns it, with no checks.
 */
package com.ellavel.sso.server.dto.impl;

import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSOAuthenticationParamsDTO;
import com.ellavel.sso.server.dto.ISSOLoginParamsDTO;

public class SSOLoginParamsDTO
    implements ISSOLoginParamsDTO
{
    private String requestId;
    private String encryptedRequestId;
    private ISSOAttributeDTO[] attributes;
    private ISSOAuthenticationParamsDTO authenticationParams;

    public void setRequestId( String requestId )
    {
        this.requestId = requestId;
    }

    public String getRequestId()
    {
        return requestId;
    }

    /**
     * The parameter is named requestId but fills encryptedRequestId; the plain requestId field is
     * left untouched.
     */
    public void setEncryptedRequestId( String requestId )
    {
        this.encryptedRequestId = requestId;
    }

    public String getEncryptedRequestId()
    {
        return encryptedRequestId;
    }

    /**
     * The array is kept by reference, so later changes to it by the caller show through
     * getAttributes.
     */
    public void setAttributes( ISSOAttributeDTO[] attributes )
    {
        this.attributes = attributes;
    }

    public ISSOAttributeDTO[] getAttributes()
    {
        return attributes;
    }

    public void setAuthenticationParams( ISSOAuthenticationParamsDTO authenticationParams )
    {
        this.authenticationParams = authenticationParams;
    }

    public ISSOAuthenticationParamsDTO getAuthenticationParams()
    {
        return authenticationParams;
    }
}
