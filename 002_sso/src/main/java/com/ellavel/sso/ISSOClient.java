/*
 * Declares the calls a client makes on the SSO server, in two families. In the token family,
 * createRequest returns a request token. getAccessInfo exchanges that token and a verification
 * code for an access token and a refresh token. The access token then keys the session-info,
 * attribute, logout and refresh calls, and refreshAccessInfo also takes the request token. The
 * other family is keyed by a user name and an encrypted session id. Each of its calls mirrors one
 * call from the token family.
 */
package com.ellavel.sso;

import com.ellavel.sso.dto.ISSOAccessInfoDTO;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSOCreateRequestParamsDTO;
import com.ellavel.sso.dto.ISSOGetAccessInfoParamsDTO;
import com.ellavel.sso.dto.ISSORefreshAccessInfoParamsDTO;
import com.ellavel.sso.dto.ISSORequestInfoDTO;
import com.ellavel.sso.dto.ISSOSessionInfoDTO;
import com.ellavel.sso.exceptions.SSOException;

/**
 * The SSO server as a client application calls it.
 */
public interface ISSOClient
{
    ISSORequestInfoDTO createRequest(ISSOCreateRequestParamsDTO params) throws SSOException;

    ISSOAccessInfoDTO getAccessInfo(ISSOGetAccessInfoParamsDTO params) throws SSOException;

    ISSOSessionInfoDTO getSessionInfo(String accessToken) throws SSOException;

    ISSOSessionInfoDTO addSessionAttributes(String accessToken, ISSOAttributeDTO[] attributes) throws SSOException;

    ISSOSessionInfoDTO updateSessionAttributes(String accessToken, ISSOAttributeDTO[] attributes) throws SSOException;

    ISSOAccessInfoDTO refreshAccessInfo(ISSORefreshAccessInfoParamsDTO params) throws SSOException;

    void logout(String accessToken) throws SSOException;

    /**
     * Takes only a user name and returns a string.
     */
    String createExternalSession(String userName) throws SSOException;

    ISSOSessionInfoDTO getSessionInfo(String userName, String encryptedSessionId) throws SSOException;

    ISSOSessionInfoDTO addSessionAttributes(String userName, String encryptedSessionId, ISSOAttributeDTO[] attributes)
            throws SSOException;

    ISSOSessionInfoDTO updateSessionAttributes(String userName, String encryptedSessionId, ISSOAttributeDTO[] attributes)
            throws SSOException;

    void refreshAccessInfo(String userName, String encryptedSessionId) throws SSOException;

    void logout(String userName, String encryptedSessionId) throws SSOException;
}
