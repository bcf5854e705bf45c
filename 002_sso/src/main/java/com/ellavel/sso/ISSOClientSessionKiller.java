package com.ellavel.sso;

import com.ellavel.sso.dto.ISSOClientSessionKillParamsDTO;

/**
 * Ends a client's own session when its SSO session is logged out; one per client type.
 */
public interface ISSOClientSessionKiller
{
    void kill(ISSOClientSessionKillParamsDTO params);
}
