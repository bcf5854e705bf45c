/*
 * Manages Request records. Requests are inserted, then looked up by session id or by a key whose
 * kind RequestKeyType selects. Later calls terminate a request, set its actual expiry time, attach
 * a session id and verification code, or store access info. getClientDesc returns a client
 * description by client name from this same contract.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.dto.ISSOAccessInfoDTO;
import com.ellavel.sso.server.entity.Request;
import com.ellavel.sso.server.entity.RequestKeyType;

import java.sql.Timestamp;
import java.util.List;

public interface IRequestDAO
    extends DAOObject
{
    public void add(Request request)
        throws DAOException;

    public <T extends Request> List<T> getBySessionId(
                Class<T> requestClass, String sessionId)
        throws DAOException;

    public void killRequest(Request request)
        throws DAOException;

    public void setActualExpiryTime(String requestId, Timestamp actualExpiryTime)
        throws DAOException;

    /**
     * Both values are written against an existing request id, so the request must already have
     * been added.
     */
    public void addSessionIdAndVerificationCode(String requestId,
                    String sessionId, String verificationCode)
        throws DAOException;

    public void updateAccessInfo(String requestId, ISSOAccessInfoDTO accessInfoDTO)
        throws DAOException;

    public <T extends Request> Request getByKey(Class<T> requestClass,
                    RequestKeyType keyType, String key)
        throws DAOException;

    public String getClientDesc(String clientName)
        throws DAOException;
}
