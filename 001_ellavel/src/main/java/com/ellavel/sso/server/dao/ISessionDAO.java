/*
 * Manages Session records. Sessions are inserted, killed, refreshed and given an actual expiry
 * time. They are looked up by id, by an attribute name and value pair, or by access token, and
 * listed or counted per user id. Lookups take the Session subtype the caller wants built.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.entity.Session;

import java.sql.Timestamp;
import java.util.List;

public interface ISessionDAO
    extends DAOObject
{
    public void add(Session session)
        throws DAOException;

    public void killSession(Session session)
        throws DAOException;

    public <T extends Session> Session getByPK(
                Class<T> sessionDTOClass, String sessionId)
        throws DAOException;

    public void setActualExpiryTime(String sessionId, Timestamp actualExpiryTime)
        throws DAOException;

    public <T extends Session> List<T> getByAttribute(
                Class<T> sessionClass, String attrName, String attrValue)
        throws DAOException;
    
    /**
     * Returns only a count for the user id; getUserSessions returns the sessions themselves.
     */
    public int getNumberOfUserSessions(String userId)
        throws DAOException;
    
    public <T extends Session> List<T> getUserSessions(
                    Class<T> sessionClass, String userId)
        throws DAOException;

    public <T extends Session> Session getSessionByAccessToken(
                    Class<T> sessionDTOClass, String accessToken)
        throws DAOException;

    public void refresh(Session session) 
        throws DAOException;
}
