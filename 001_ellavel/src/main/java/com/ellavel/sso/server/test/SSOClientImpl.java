/*
 * Implements the SSO client interface by forwarding every call, unchanged, to an ISSOServer, and
 * returns that server's results. Exceptions thrown by the server pass straight through to the
 * caller. Operations come in two families: one keyed by an access token, and one keyed by a user
 * name together with an encrypted session id. The server is resolved once and kept for the life of
 * the client.
 */
package com.ellavel.sso.server.test;

import com.ellavel.common.factory.Factory;
import com.ellavel.sso.ISSOClient;
import com.ellavel.sso.dto.ISSOAccessInfoDTO;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSOCreateRequestParamsDTO;
import com.ellavel.sso.dto.ISSOGetAccessInfoParamsDTO;
import com.ellavel.sso.dto.ISSORefreshAccessInfoParamsDTO;
import com.ellavel.sso.dto.ISSORequestInfoDTO;
import com.ellavel.sso.dto.ISSOSessionInfoDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.server.ISSOServer;

public class SSOClientImpl implements ISSOClient{
    
    private final ISSOServer server;
    
    public SSOClientImpl()
    {
        // The implementation is whatever Factory returns for ISSOServer, cast to that interface. A
        // call made here at construction means every later call uses this same server instance.
        this.server = (ISSOServer)Factory.getImplInstance(ISSOServer.class);
    }

    public ISSORequestInfoDTO createRequest(ISSOCreateRequestParamsDTO params) throws SSOException {
        return server.createRequest(params);
    }

    public ISSOAccessInfoDTO getAccessInfo(ISSOGetAccessInfoParamsDTO params) throws SSOException {
        return server.getAccessInfo(params);
    }

    public ISSOSessionInfoDTO getSessionInfo(String accessToken) throws SSOException {
        return server.getSessionInfo(accessToken);
    }

    /**
     * The token-keyed overloads of getSessionInfo, addSessionAttributes, updateSessionAttributes,
     * refreshAccessInfo and logout each have a counterpart further down that takes a user name and
     * an encrypted session id instead.
     */
    public ISSOSessionInfoDTO addSessionAttributes(String accessToken, ISSOAttributeDTO[] attributes) throws SSOException {
        return server.addSessionAttributes(accessToken, attributes);
    }

    public ISSOSessionInfoDTO updateSessionAttributes(String accessToken, ISSOAttributeDTO[] attributes) throws SSOException {
        return server.updateSessionAttributes(accessToken, attributes);
    }

    public ISSOAccessInfoDTO refreshAccessInfo(ISSORefreshAccessInfoParamsDTO params) throws SSOException {
        return server.refreshAccessInfo(params);
    }

    public void logout(String accessToken) throws SSOException {
        server.logout(accessToken);
    }

    /**
     * Returns the server's string result for the given user name as is.
     */
    public String createExternalSession(String userName) throws SSOException {
        return server.createExternalSession(userName);
    }

    public ISSOSessionInfoDTO getSessionInfo(String userName, String encryptedSessionId) throws SSOException {
        return server.getSessionInfo(userName, encryptedSessionId);
    }

    public ISSOSessionInfoDTO addSessionAttributes(String userName, String encryptedSessionId, ISSOAttributeDTO[] attributes) throws SSOException {
        return server.addSessionAttributes(userName, encryptedSessionId, attributes);
    }

    public ISSOSessionInfoDTO updateSessionAttributes(String userName, String encryptedSessionId, ISSOAttributeDTO[] attributes) throws SSOException {
        return server.updateSessionAttributes(userName, encryptedSessionId, attributes);
    }

    /**
     * Unlike the token overload, this refreshAccessInfo returns nothing; it only forwards the
     * call.
     */
    public void refreshAccessInfo(String userName, String encryptedSessionId) throws SSOException {
        server.refreshAccessInfo(userName, encryptedSessionId);
    }

    public void logout(String userName, String encryptedSessionId) throws SSOException {
        server.logout(userName, encryptedSessionId);
    }
      
}
