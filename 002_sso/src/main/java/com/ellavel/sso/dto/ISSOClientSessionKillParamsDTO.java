package com.ellavel.sso.dto;

import java.io.Serializable;

/**
 * What a client needs to end one of its own sessions.
 */
public interface ISSOClientSessionKillParamsDTO
    extends Serializable
{
    String getClientSessionId();

    ISSOAttributeDTO[] getAttributes();
}
