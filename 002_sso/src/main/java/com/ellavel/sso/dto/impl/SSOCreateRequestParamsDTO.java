/*
 * Mutable holder for the inputs that create a request: the client's key and password, the client
 * session identifier, the URL to return to, and an attribute array. Each value is stored exactly
 * as given, with no validation, defaulting, or copying.
 */
package com.ellavel.sso.dto.impl;

import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSOCreateRequestParamsDTO;

public class SSOCreateRequestParamsDTO implements ISSOCreateRequestParamsDTO
{
    private static final long serialVersionUID = 1L;

    private String clientKey;
    /**
     * Held as plain text for the life of this object and returned unchanged by the getter.
     */
    private String clientPassword;
    private String clientSessionId;
    /**
     * Kept as an unchecked string. Nothing here tests that it is a well-formed URL.
     */
    private String clientReturnUrl;
    /**
     * The caller's array is kept by reference, so changes made to it after the setter call are
     * visible here.
     */
    private ISSOAttributeDTO[] attributes;

    public void setClientKey(String clientKey)
    {
        this.clientKey = clientKey;
    }

    public String getClientKey()
    {
        return clientKey;
    }

    public void setClientPassword(String clientPassword)
    {
        this.clientPassword = clientPassword;
    }

    public String getClientPassword()
    {
        return clientPassword;
    }

    public void setClientSessionId(String clientSessionId)
    {
        this.clientSessionId = clientSessionId;
    }

    public String getClientSessionId()
    {
        return clientSessionId;
    }

    public void setClientReturnUrl(String clientReturnUrl)
    {
        this.clientReturnUrl = clientReturnUrl;
    }

    public String getClientReturnUrl()
    {
        return clientReturnUrl;
    }

    public void setAttributes(ISSOAttributeDTO[] attributes)
    {
        this.attributes = attributes;
    }

    public ISSOAttributeDTO[] getAttributes()
    {
        return attributes;
    }

}
