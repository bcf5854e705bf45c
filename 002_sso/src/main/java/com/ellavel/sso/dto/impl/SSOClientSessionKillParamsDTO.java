/*
 * Mutable holder for the inputs of a client-session kill call: a client session identifier and an
 * array of attributes, each stored and returned unchanged.
 */
package com.ellavel.sso.dto.impl;

import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSOClientSessionKillParamsDTO;

public class SSOClientSessionKillParamsDTO implements ISSOClientSessionKillParamsDTO
{
    private static final long serialVersionUID = 1L;

    private String clientSessionId;
    /**
     * The setter keeps the caller's array reference, so later edits to that array show through the
     * getter.
     */
    private ISSOAttributeDTO[] attributes;

    public void setClientSessionId(String clientSessionId)
    {
        this.clientSessionId = clientSessionId;
    }

    public String getClientSessionId()
    {
        return clientSessionId;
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
