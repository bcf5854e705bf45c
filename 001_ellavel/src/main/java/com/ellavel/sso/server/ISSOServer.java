/*
 * Declares the SSO server's operations in two families. In the first, a client creates a request,
 * the user logs in on it, and the client trades the request token and verification code for an
 * access token that the later session calls take. In the second, sessions are addressed by a user
 * name plus the encrypted id that createExternalSession returns. Refusals are signalled through
 * SSOException or its subclasses.
 */
package com.ellavel.sso.server;

import com.ellavel.sso.dto.ISSOAccessInfoDTO;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSOCreateRequestParamsDTO;
import com.ellavel.sso.dto.ISSOGetAccessInfoParamsDTO;
import com.ellavel.sso.dto.ISSORefreshAccessInfoParamsDTO;
import com.ellavel.sso.dto.ISSORequestInfoDTO;
import com.ellavel.sso.dto.ISSOSessionInfoDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.server.dto.ISSOLoginParamsDTO;
import com.ellavel.sso.server.dto.ISSOVerificationInfoDTO;

/**
 * The SSO server: client requests, login, access info, sessions and external sessions.
 */
public interface ISSOServer {

    /**
     * The result carries a request id, a request token, a secret and a salt; SSOTestSupport
     * encrypts the request id with that secret and salt for login.
     */
    ISSORequestInfoDTO createRequest(ISSOCreateRequestParamsDTO params) throws SSOException;

    /**
     * In the tests, an empty user name and password is trial zero and yields null unless the
     * device and context already hold a session.
     */
    ISSOVerificationInfoDTO login(ISSOLoginParamsDTO params) throws SSOException;

    ISSOAccessInfoDTO getAccessInfo(ISSOGetAccessInfoParamsDTO params) throws SSOException;

    void createClient(String desc, String password, String typeId, boolean locked) throws SSOException;

    ISSOSessionInfoDTO getSessionInfo(String accessToken) throws SSOException;

    ISSOSessionInfoDTO addSessionAttributes(String accessToken, ISSOAttributeDTO[] attributes) throws SSOException;

    ISSOSessionInfoDTO updateSessionAttributes(String accessToken, ISSOAttributeDTO[] attributes) throws SSOException;

    /**
     * In the tests this keeps the same access token as getAccessInfo returned.
     */
    ISSOAccessInfoDTO refreshAccessInfo(ISSORefreshAccessInfoParamsDTO params) throws SSOException;

    void logout(String accessToken) throws SSOException;

    String createExternalSession(String userName) throws SSOException;

    /**
     * In the tests the user name matches regardless of case, and an id that does not decrypt is
     * refused as an invalid access token.
     */
    ISSOSessionInfoDTO getSessionInfo(String username, String encryptedSessionId) throws SSOException;

    ISSOSessionInfoDTO addSessionAttributes(String username, String encryptedSessionId, ISSOAttributeDTO[] attributes) throws SSOException;

    ISSOSessionInfoDTO updateSessionAttributes(String username, String encryptedSessionId, ISSOAttributeDTO[] attributes) throws SSOException;

    void refreshAccessInfo(String userName, String encryptedSessionId) throws SSOException;

    void logout(String userName, String encryptedSessionId) throws SSOException;
}
